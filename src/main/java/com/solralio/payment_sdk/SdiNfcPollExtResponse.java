/*
 * Immutable result of an extended poll call. It holds a result code, the poll function's own short
 * return code, an SdiNfcCardCount with counts per type, a byte array of per-card results and a
 * list of SdiNfcCardExt entries. The constructor stores each argument as given, and the getters
 * return those same references.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;

/**
 * NFCpollExt response information
 *
 * Response information
 */
public final class SdiNfcPollExtResponse {

    final SdiResultCode mResult;

    final short mReturnCode;

    final SdiNfcCardCount mCardCount;

    final byte[] mPollResult;

    final ArrayList<SdiNfcCardExt> mDetectedCards;

    public SdiNfcPollExtResponse(
            SdiResultCode result,
            short returnCode,
            SdiNfcCardCount cardCount,
            byte[] pollResult,
            ArrayList<SdiNfcCardExt> detectedCards) {
        this.mResult = result;
        this.mReturnCode = returnCode;
        this.mCardCount = cardCount;
        this.mPollResult = pollResult;
        // The list is stored, not copied, and getDetectedCards returns it. So an add or remove by
        // a caller changes this response in place, even though the field is final.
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
    public ArrayList<SdiNfcCardExt> getDetectedCards() {
        return mDetectedCards;
    }

    @Override
    public String toString() {
        // mCardCount and each list element render through their own toString, nested inside this
        // text.
        return "SdiNfcPollExtResponse{" +
                "mResult=" + mResult +
                ",mReturnCode=" + mReturnCode +
                ",mCardCount=" + mCardCount +
                ",mPollResult=" + mPollResult +
                ",mDetectedCards=" + mDetectedCards +
        "}";
    }

}
