/*
 * A Response adding no fields or methods, for the answer to RegisterEventRequest.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class RegisterEventResponse extends Response {

    public RegisterEventResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
