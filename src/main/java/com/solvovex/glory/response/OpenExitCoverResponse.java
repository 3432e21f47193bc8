/*
 * A Response adding no fields or methods, for the answer to OpenExitCoverRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class OpenExitCoverResponse extends Response {

    public OpenExitCoverResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
