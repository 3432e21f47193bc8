/*
 * Sends StatusOperation with a StatusRequest body carrying only SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class GetStatus extends Request {

    public GetStatus(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "StatusOperation";
        MethodName = "StatusRequest";
    }
}
