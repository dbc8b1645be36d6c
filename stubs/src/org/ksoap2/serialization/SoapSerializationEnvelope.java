/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope. Every caller sets dotNet, and
 * HttpTransportSE writes the parameters in the method's namespace, as an ASMX service expects;
 * getResponse gives the reply's result text once HttpTransportSE.call has returned.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
