/*
 * A Response with nothing of its own, for the answer to UnlockUnitRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class UnlockUnitResponse extends Response {

    public UnlockUnitResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
