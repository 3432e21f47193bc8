/*
 * A Response with nothing of its own, for the answer to ReturnCoinsRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class ReturnCoinResponse extends Response {

    public ReturnCoinResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
