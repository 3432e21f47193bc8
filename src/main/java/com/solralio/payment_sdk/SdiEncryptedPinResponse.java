/*
 * Immutable holder of a result code plus PIN block and KSN byte arrays, each set once in the
 * constructor and returned by its getter.
 */
package com.solralio.payment_sdk;

/**
 * Class definition for an encrypted PIN response
 */
public final class SdiEncryptedPinResponse {
    
    /*package*/ final SdiResultCode mResult;
    /*package*/ final byte[] mPinblock;
    /*package*/ final byte[] mKsn;

    public SdiEncryptedPinResponse(
            SdiResultCode result,
            byte[] pinblock,
            byte[] ksn) {
        this.mResult = result;
        // The arrays are stored by reference, not copied, so the getters return the exact objects
        // passed in.
        this.mPinblock = pinblock;
        this.mKsn = ksn;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public byte[] getPinblock() {
        return mPinblock;
    }

    public byte[] getKsn() {
        return mKsn;
    }

    @Override
    public String toString() {
        return "SdiEncryptedPinResponse{" +
                "mResult=" + mResult +
                ",mPinblock=" + mPinblock +
                ",mKsn=" + mKsn +
                "}";
    }
}
