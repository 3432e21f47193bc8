package com.solvovex.glory.request;

import android.os.Handler;

/**
 * Unlocks a door of the machine, by its unit number.
 */
public class UnlockUnitRequest extends LockUnitRequest {

    public UnlockUnitRequest(String controller, int unit, Handler mHandler) {
        super(controller, unit, mHandler);
        SoapAction = "UnlockUnitOperation";
        MethodName = "UnlockUnitRequest";
    }
}
