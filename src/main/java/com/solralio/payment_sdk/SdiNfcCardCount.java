/*
 * Immutable holder for four short counts, a total plus one each for card types A, B and F. The
 * constructor sets them once and the getters read them back. toString prints all four.
 */
package com.solralio.payment_sdk;

/**
 * cardList structure
 *
 * Number of cards by type
 */
public final class SdiNfcCardCount {

    /**
     * This total is not checked against the three per-type counts; the constructor stores whatever
     * value it is given.
     */
    final short mTotalCount;

    final short mCardACount;

    final short mCardBCount;

    final short mCardFCount;

    public SdiNfcCardCount(
            short totalCount,
            short cardACount,
            short cardBCount,
            short cardFCount) {
        this.mTotalCount = totalCount;
        this.mCardACount = cardACount;
        this.mCardBCount = cardBCount;
        this.mCardFCount = cardFCount;
    }

    public short getTotalCount() {
        return mTotalCount;
    }

    public short getCardACount() {
        return mCardACount;
    }

    public short getCardBCount() {
        return mCardBCount;
    }

    public short getCardFCount() {
        return mCardFCount;
    }

    @Override
    public String toString() {
        // Each count is appended in field order, and Java turns each short into decimal text.
        return "SdiNfcCardCount{" +
                "mTotalCount=" + mTotalCount +
                ",mCardACount=" + mCardACount +
                ",mCardBCount=" + mCardBCount +
                ",mCardFCount=" + mCardFCount +
        "}";
    }

}
