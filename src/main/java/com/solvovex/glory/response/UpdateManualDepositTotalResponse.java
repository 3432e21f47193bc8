/*
 * A Response adding no fields or methods, for the answer to UpdateManualDepositTotalRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class UpdateManualDepositTotalResponse extends Response {

    public UpdateManualDepositTotalResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
