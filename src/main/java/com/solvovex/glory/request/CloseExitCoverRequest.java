/*
 * Sends CloseExitCoverOperation with a body that carries nothing beyond SeqNo and the session ID.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class CloseExitCoverRequest extends Request {

    public CloseExitCoverRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "CloseExitCoverOperation";
        MethodName = "CloseExitCoverRequest";
    }
}
