package com.solvovex.glory.request;

import android.os.Handler;

/**
 * Asks the machine to stop sending its events to this device's event server.
 */
public class UnRegisterEventRequest extends RegisterEventRequest {

    public UnRegisterEventRequest(String controller, String port, Handler mHandler) {
        super(controller, port, mHandler);
        SoapAction = "UnRegisterEventOperation";
        MethodName = "UnRegisterEventRequest";
    }
}
