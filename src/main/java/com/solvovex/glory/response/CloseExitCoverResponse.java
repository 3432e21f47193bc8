/*
 * A Response adding no fields or methods, for the answer to CloseExitCoverRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class CloseExitCoverResponse extends Response {

    public CloseExitCoverResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
