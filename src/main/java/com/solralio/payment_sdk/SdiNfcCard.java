/*
 * Immutable card record from NFC polling, holding a short card type and a byte array of card
 * information, both set in the constructor.
 */
package com.solralio.payment_sdk;

/**
 * NFC common polling response
 */
public final class SdiNfcCard {
    
    /*package*/ final short mCardType;
    /*package*/ final byte[] mCardInfo;

    public SdiNfcCard(
            short cardType,
            byte[] cardInfo) {
        this.mCardType = cardType;
        // cardInfo is kept by reference, so getCardInfo returns the caller's original array.
        this.mCardInfo = cardInfo;
    }

    public short getCardType() {
        return mCardType;
    }

    public byte[] getCardInfo() {
        return mCardInfo;
    }

    @Override
    public String toString() {
        return "SdiNfcCard{" +
                "mCardType=" + mCardType +
                ",mCardInfo=" + mCardInfo +
                "}";
    }
}
