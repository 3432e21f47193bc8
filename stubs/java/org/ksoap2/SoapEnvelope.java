/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served): a SOAP 1.1 envelope, whose
 * body goes out as bodyOut and comes back as bodyIn.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
