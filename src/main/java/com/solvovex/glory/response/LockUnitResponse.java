/*
 * A Response with nothing of its own, for the answer to LockUnitRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class LockUnitResponse extends Response {

    public LockUnitResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
