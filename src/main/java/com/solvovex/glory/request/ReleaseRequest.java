/*
 * Sends ReleaseOperation with a ReleaseRequest body holding only SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class ReleaseRequest extends Request {

    public ReleaseRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "ReleaseOperation";
        MethodName = "ReleaseRequest";
    }
}
