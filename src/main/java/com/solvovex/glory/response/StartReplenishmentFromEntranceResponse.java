/*
 * A Response adding no fields or methods, for the answer to the start of a refill through the
 * entrance.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class StartReplenishmentFromEntranceResponse extends Response {

    public StartReplenishmentFromEntranceResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
