/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry here serves: the request and
 * reply bodies that HttpTransportSE sends and fills.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /** The request: the SoapObject of the method to call. */
    public Object bodyOut;
    /** The reply: the text of the method's result element. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
