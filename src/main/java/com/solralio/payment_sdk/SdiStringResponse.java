/*
 * Pairs a SdiResultCode with the text from SdiSystem string queries such as getSerialNumber and
 * getPropertyString. Both fields are final and set once, and the constructor does not enforce its
 * @NonNull marks.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

public final class SdiStringResponse {

    final SdiResultCode mResult;

    final String mResponse;

    public SdiStringResponse(
            @NonNull SdiResultCode result,
            @NonNull String response) {

        this.mResult = result;
        this.mResponse = response;
    }

    @NonNull
    public SdiResultCode getResult() {
        return mResult;
    }

    @NonNull
    public String getResponse() {
        return mResponse;
    }
    
    @Override
    public String toString() {

        // Writes the response text in full, with no quoting or escaping.
        StringBuilder sb = new StringBuilder();
        sb.append("SdiStringResponse");
        sb.append("{mResult=");
        sb.append(this.mResult);
        sb.append(",mResponse=");
        sb.append(this.mResponse);
        sb.append("}");
        return sb.toString();
    }
}
