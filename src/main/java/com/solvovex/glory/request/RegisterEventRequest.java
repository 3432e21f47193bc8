package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.Tools;

/**
 * Asks the machine to send its events to this device's event server (TcpServer) at this port.
 */
public class RegisterEventRequest extends Request {

    private final String port;

    public RegisterEventRequest(String controller, String port, Handler mHandler) {
        super(controller, mHandler);
        this.port = port;
        SoapAction = "RegisterEventOperation";
        MethodName = "RegisterEventRequest";
    }

    @Override
    public void createSoapObject(String session) {
        createBody(session);
        request.addProperty(namespace, "Url", Tools.getIpAddreessLocal());
        request.addProperty(namespace, "Port", port);
        createSoapEnveloppe();
    }
}
