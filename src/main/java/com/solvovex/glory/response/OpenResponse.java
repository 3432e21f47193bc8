package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

/**
 * Answer to OpenRequest: the session the following operations run on.
 */
public class OpenResponse extends Response {

    public OpenResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

    public String getSessionId() {
        return String.valueOf(response.getProperty("SessionID"));
    }
}
