/*
 * Pairs an SdiResultCode with raw response bytes. Both fields are final, but the array is kept and
 * returned by reference without a copy, and toString shows the array's identity string rather than
 * its contents.
 */
package com.solralio.payment_sdk;

/**
 * The result of an operation that returns binary data.
 */
final public class SdiBinaryResponse {
    
    /*package*/ final SdiResultCode mResult;

    /*package*/ final byte[] mResponse;

    public SdiBinaryResponse(SdiResultCode result,
                             byte[] response) {
        this.mResult = result;
        this.mResponse = response;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public byte[] getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "SdiBinaryResponse{" +
                "mResult=" + mResult +
                ",mResponse=" + mResponse +
        "}";
    }

}
