/*
 * Sends ReturnCoinsOperation with a body holding only SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class ReturnCoinsRequest extends Request {

    public ReturnCoinsRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "ReturnCoinsOperation";
        MethodName = "ReturnCoinsRequest";
    }
}
