/*
 * A Response with nothing of its own, for the answer to EnableDenomRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class EnableDenomResponse extends Response {

    public EnableDenomResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
