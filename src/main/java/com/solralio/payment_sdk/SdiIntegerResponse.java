/*
 * Immutable pair of a result code and an int value, set in the constructor and read back through
 * getters.
 */
package com.solralio.payment_sdk;

/**
 * Class definition for a Integer response
 */
public final class SdiIntegerResponse {
    
    /*package*/ final SdiResultCode mResult;
    /*package*/ final int mResponse;

    public SdiIntegerResponse(
            SdiResultCode result,
            int response) {
        this.mResult = result;
        this.mResponse = response;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public int getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // Joins both fields into one line; for example, a response of 42 appears as ,mResponse=42
        // before the closing brace.
        return "SdiIntegerResponse{" +
                "mResult=" + mResult +
                ",mResponse=" + mResponse +
                "}";
    }
}
