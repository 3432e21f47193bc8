package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A SOAP request to the cash machine at the address of the settings (host or host:port). A
 * subclass names its operation (SoapAction) and body element (MethodName) and builds the body in
 * createSoapObject; sendRequest posts it on a thread of its own and hands the answer's body, or
 * the error, to the Handler: what VALID with the SoapObject, what ERROR with the message.
 */
public abstract class Request {

    public static final int VALID = 1;
    public static final int ERROR = 0;

    protected static final String namespace = "http://www.glory.co.jp/bruebox.xsd";
    private static final String SERVICE = "/axis2/services/BrueBoxService";

    protected String SoapAction;
    protected String MethodName;
    protected SoapObject request;
    /** Milliseconds to wait for the machine; operations that wait for the customer take longer. */
    protected int timeout = 20000;

    private final String url;
    private final Handler mHandler;
    private SoapSerializationEnvelope envelope;

    public Request(String controller, Handler mHandler) {
        this.url = "http://" + controller + SERVICE;
        this.mHandler = mHandler;
    }

    public String getSoapAction() {
        return SoapAction;
    }

    public String getMethodName() {
        return MethodName;
    }

    /**
     * The body of an operation on a session: its SeqNo and SessionID. A subclass adds its own
     * fields after it and then calls createSoapEnveloppe.
     */
    protected void createBody(String session) {
        request = new SoapObject("", "bru:" + getMethodName());
        request.addAttribute("xmlns:bru", namespace);
        request.addProperty(namespace, "SeqNo", "?");
        request.addProperty(namespace, "SessionID", session);
    }

    /**
     * Operations that carry no more than the session.
     */
    public void createSoapObject(String session) {
        createBody(session);
        createSoapEnveloppe();
    }

    protected void createSoapEnveloppe() {
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
    }

    public void sendRequest() {
        new Thread(() -> {
            try {
                new HttpTransportSE(url, timeout).call(getSoapAction(), envelope);
                mHandler.sendMessage(mHandler.obtainMessage(VALID, envelope.bodyIn));
            } catch (Exception e) {
                mHandler.sendMessage(mHandler.obtainMessage(ERROR, String.valueOf(e.getMessage())));
            }
        }, getMethodName()).start();
    }
}
