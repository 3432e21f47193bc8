/*
 * Builds the session body plus a Unit element holding the unit number as decimal text, e.g. "2";
 * UnlockUnitRequest reuses this body under its own operation names.
 */
package com.solvovex.glory.request;

import android.os.Handler;

/**
 * Locks a door of the machine, by its unit number.
 */
public class LockUnitRequest extends Request {

    private final int unit;

    public LockUnitRequest(String controller, int unit, Handler mHandler) {
        super(controller, mHandler);
        this.unit = unit;
        SoapAction = "LockUnitOperation";
        MethodName = "LockUnitRequest";
    }

    @Override
    public void createSoapObject(String session) {
        createBody(session);
        request.addProperty(namespace, "Unit", String.valueOf(unit));
        createSoapEnveloppe();
    }
}
