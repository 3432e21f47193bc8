/*
 * Sends ChangeCancelOperation with a ChangeCancelRequest body that carries only SeqNo and the
 * session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class ChangeCancelRequest extends Request {

    public ChangeCancelRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "ChangeCancelOperation";
        MethodName = "ChangeCancelRequest";
    }
}
