/*
 * Immutable getSignature result: a result code, an output format string and the output bytes. The
 * constructor sets them once, and the getters return them as stored.
 */
package com.solralio.payment_sdk;

/**
 * getSignature return data
 */
public final class SdiSignatureResponse {

    final SdiResultCode mResult;

    final String mOutFormat;

    final byte[] mOutData;

    public SdiSignatureResponse(
            SdiResultCode result,
            String outFormat,
            byte[] outData) {
        this.mResult = result;
        this.mOutFormat = outFormat;
        // outData is kept without copying, so getOutData returns the very array passed in.
        this.mOutData = outData;
    }

    /**
     * return code
     */
    public SdiResultCode getResult() {
        return mResult;
    }

    /**
     * output format
     */
    public String getOutFormat() {
        return mOutFormat;
    }

    /**
     * data
     */
    public byte[] getOutData() {
        return mOutData;
    }

    @Override
    public String toString() {
        // A null result or format prints as null, and the byte array prints as its type and hash.
        return "SdiSignatureResponse{" +
                "mResult=" + mResult +
                ",mOutFormat=" + mOutFormat +
                ",mOutData=" + mOutData +
        "}";
    }

}
