/*
 * A Response adding no fields or methods, for the answer to UnRegisterEventRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class UnRegisterEventResponse extends Response {

    public UnRegisterEventResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
