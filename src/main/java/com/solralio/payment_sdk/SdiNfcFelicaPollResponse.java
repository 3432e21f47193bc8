/*
 * Immutable result of a Felica poll: a result code, two byte arrays and an int. The constructor
 * sets them once and the getters read them back.
 */
package com.solralio.payment_sdk;

/**
 * NFCpollFelica response information
 *
 * Response information
 */
public final class SdiNfcFelicaPollResponse {

    final SdiResultCode mResult;

    final byte[] mUid;

    final byte[] mPad;

    final int mSystemCodeOut;

    public SdiNfcFelicaPollResponse(
            SdiResultCode result,
            byte[] uid,
            byte[] pad,
            int systemCodeOut) {
        this.mResult = result;
        // uid and pad are kept as the caller's arrays, not copies, so getUid and getPad return
        // those same objects.
        this.mUid = uid;
        this.mPad = pad;
        this.mSystemCodeOut = systemCodeOut;
    }

    /**
     * Result
     * 
     */
    public SdiResultCode getResult() {
        return mResult;
    }

    /**
     * Card ID of detected felica
     * 
     */
    public byte[] getUid() {
        return mUid;
    }

    /**
     * PAD information
     * 
     */
    public byte[] getPad() {
        return mPad;
    }

    /**
     * Detected system code
     * 
     */
    public int getSystemCodeOut() {
        return mSystemCodeOut;
    }

    @Override
    public String toString() {
        // Concatenation goes through String.valueOf, so a null field prints as null. The arrays
        // print as type and identity hash.
        return "SdiNfcFelicaPollResponse{" +
                "mResult=" + mResult +
                ",mUid=" + mUid +
                ",mPad=" + mPad +
                ",mSystemCodeOut=" + mSystemCodeOut +
        "}";
    }

}
