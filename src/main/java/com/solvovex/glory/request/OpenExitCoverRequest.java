/*
 * Sends OpenExitCoverOperation with a body that carries nothing beyond SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class OpenExitCoverRequest extends Request {

    public OpenExitCoverRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "OpenExitCoverOperation";
        MethodName = "OpenExitCoverRequest";
    }
}
