/*
 * A Response with nothing of its own, for the answer to OccupyRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class OccupyResponse extends Response {

    public OccupyResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
