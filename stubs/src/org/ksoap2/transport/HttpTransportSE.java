/*
 * Stand-in for ksoap2-android's HttpTransportSE: posts a SOAP 1.1 envelope, its parameters in
 * the method's namespace as every caller sets dotNet, to the URL with the SOAPAction header and puts the text of the <method>Result element of the reply into the
 * envelope. Network failures surface as the java.net exceptions (UnknownHostException,
 * SocketTimeoutException, ...) that the callers catch.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.NodeList;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Unlike the library's call, no XmlPullParserException is declared, and each parameter is
     * written as String.valueOf text, not as nested elements.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject method = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        xml.append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
        for (Map.Entry<String, Object> p : method.getProperties().entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        xml.append("</").append(method.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body);
        }
        int code = con.getResponseCode();
        // Every non-200 status is a plain IOException, even a 500 carrying a SOAP fault that the
        // library throws as SoapFault.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP request failed, HTTP status: " + code);
        }
        byte[] reply;
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            reply = buf.toByteArray();
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            NodeList result = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(reply))
                    .getElementsByTagNameNS("*", method.getName() + "Result");
            if (result.getLength() == 0) {
                throw new IOException("No " + method.getName() + "Result in the reply");
            }
            // bodyIn gets the result as a String; the library puts the parsed SoapObject body
            // there.
            envelope.bodyIn = result.item(0).getTextContent();
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
