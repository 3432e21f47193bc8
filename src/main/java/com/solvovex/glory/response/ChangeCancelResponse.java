/*
 * A Response with nothing of its own, for the answer to ChangeCancelRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class ChangeCancelResponse extends Response {

    public ChangeCancelResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
