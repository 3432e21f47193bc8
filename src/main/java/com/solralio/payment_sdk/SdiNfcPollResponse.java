/*
 * Immutable result of a poll call: a result code, the poll function's own short return code,
 * per-type counts, a byte array of per-card results and a list of SdiNfcCard entries. The
 * constructor stores each argument as given, and the getters return those same references.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;

/**
 * NFCpoll response information
 *
 * Response information
 */
public final class SdiNfcPollResponse {

    final SdiResultCode mResult;

    final short mReturnCode;

    final SdiNfcCardCount mCardCount;

    final byte[] mPollResult;

    final ArrayList<SdiNfcCard> mDetectedCards;

    public SdiNfcPollResponse(
            SdiResultCode result,
            short returnCode,
            SdiNfcCardCount cardCount,
            byte[] pollResult,
            ArrayList<SdiNfcCard> detectedCards) {
        this.mResult = result;
        this.mReturnCode = returnCode;
        this.mCardCount = cardCount;
        this.mPollResult = pollResult;
        // pollResult and detectedCards are kept by reference. So getPollResult and
        // getDetectedCards expose the caller's objects, and edits to them show here.
        this.mDetectedCards = detectedCards;
    }

    /**
     * Result
     * 
     */
    public SdiResultCode getResult() {
        return mResult;
    }

    /**
     * Return code of poll function itself
     * 
     */
    public short getReturnCode() {
        return mReturnCode;
    }

    /**
     * Number of cards by type
     * 
     */
    public SdiNfcCardCount getCardCount() {
        return mCardCount;
    }

    /**
     * Polling result of each card
     * 
     */
    public byte[] getPollResult() {
        return mPollResult;
    }

    /**
     * Card data (while multi only)
     * 
     */
    public ArrayList<SdiNfcCard> getDetectedCards() {
        return mDetectedCards;
    }

    @Override
    public String toString() {
        // A null cardCount or list prints as null, because concatenation goes through
        // String.valueOf.
        return "SdiNfcPollResponse{" +
                "mResult=" + mResult +
                ",mReturnCode=" + mReturnCode +
                ",mCardCount=" + mCardCount +
                ",mPollResult=" + mPollResult +
                ",mDetectedCards=" + mDetectedCards +
        "}";
    }

}
