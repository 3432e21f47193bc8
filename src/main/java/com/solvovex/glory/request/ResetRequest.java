/*
 * Sends ResetOperation with a ResetRequest body holding only SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class ResetRequest extends Request {

    public ResetRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "ResetOperation";
        MethodName = "ResetRequest";
    }
}
