/*
 * Sends OccupyOperation with an OccupyRequest body holding only SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class OccupyRequest extends Request {

    public OccupyRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "OccupyOperation";
        MethodName = "OccupyRequest";
    }
}
