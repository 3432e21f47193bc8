/*
 * A Response with nothing of its own, for the answer to DisableDenomRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class DisableDenomResponse extends Response {

    public DisableDenomResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
