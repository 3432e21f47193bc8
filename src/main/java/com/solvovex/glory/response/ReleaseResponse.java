/*
 * A Response with nothing of its own, for the answer to ReleaseRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class ReleaseResponse extends Response {

    public ReleaseResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
