/*
 * Immutable record of one detected card: two short codes, an int, a long and two byte arrays. The
 * constructor sets them once and the getters read them back.
 */
package com.solralio.payment_sdk;

/**
 * NFCpollExt cardList element structure
 *
 * Card data (while multi only)
 */
public final class SdiNfcCardExt {

    final short mCardType;

    final short mSak;

    final int mAtq;

    final long mCardTypeFull;

    final byte[] mCardInfo;

    final byte[] mRfu;

    public SdiNfcCardExt(
            short cardType,
            short sak,
            int atq,
            long cardTypeFull,
            byte[] cardInfo,
            byte[] rfu) {
        this.mCardType = cardType;
        this.mSak = sak;
        this.mAtq = atq;
        this.mCardTypeFull = cardTypeFull;
        // Both arrays are stored by reference, not copied. So getCardInfo and getRfu hand back the
        // caller's own arrays, and later writes to them show through here.
        this.mCardInfo = cardInfo;
        this.mRfu = rfu;
    }

    public short getCardType() {
        return mCardType;
    }

    public short getSak() {
        return mSak;
    }

    public int getAtq() {
        return mAtq;
    }

    public long getCardTypeFull() {
        return mCardTypeFull;
    }

    public byte[] getCardInfo() {
        return mCardInfo;
    }

    public byte[] getRfu() {
        return mRfu;
    }

    @Override
    public String toString() {
        // The byte arrays are joined as objects, so the text shows each array's type and identity
        // hash rather than its bytes.
        return "SdiNfcCardExt{" +
                "mCardType=" + mCardType +
                ",mSak=" + mSak +
                ",mAtq=" + mAtq +
                ",mCardTypeFull=" + mCardTypeFull +
                ",mCardInfo=" + mCardInfo +
                ",mRfu=" + mRfu +
        "}";
    }

}
