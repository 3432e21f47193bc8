/*
 * Holds one candidate application as six final values, set once in the constructor and read back
 * through plain getters, with toString rendering them for logs. Nothing is checked or copied, so
 * the object reflects exactly what its creator passed.
 */
package com.solralio.payment_sdk;

/**
 * Describes an AID accepted by ICC card.
 **/

public final class SdiEmvCtCandidate {

    /**
     * Holds the array handed to the constructor, not a copy, so later writes to that array are
     * visible through getAid.
     */
    final byte[] mAid;

    /**
     * The application priority indicator value
     **/
    final short mApi;

    /**
     * Application label (e.g.: "VISA")
     **/
    final String mText;

    /**
     * Application preferred name (e.g.: "VISA PLATINUM")
     **/
    final String mText2;

    /**
     * Associated code table index
     **/
    final short mCodeTableIndex;

    /**
     * Language selection indicator value
     **/
    final short mLanguagePref;

    public SdiEmvCtCandidate(
            final byte[] aid,
            final short api,
            final String text,
            final String text2,
            final short codeTableIndex,
            final short languagePref) {
        this.mAid = aid;
        this.mApi = api;
        this.mText = text;
        this.mText2 = text2;
        this.mCodeTableIndex = codeTableIndex;
        this.mLanguagePref = languagePref;
    }

    public byte[] getAid() {
        return mAid;
    }

    public short getApi() {
        return mApi;
    }

    public String getText() {
        return mText;
    }

    public String getText2() {
        return mText2;
    }

    public short getCodeTableIndex() {
        return mCodeTableIndex;
    }

    public short getLanguagePref() {
        return mLanguagePref;
    }

    @Override
    public String toString() {
        // mAid is joined through Object.toString, so the output shows the array type and identity
        // hash rather than the AID bytes; the two strings print as null when absent.
        return "SdiEmvCtCandidate{" +
                "mAid=" + mAid +
                ",mApi=" + mApi +
                ",mText=" + mText +
                ",mText2=" + mText2 +
                ",mCodeTableIndex=" + mCodeTableIndex +
                ",mLanguagePref=" + mLanguagePref +
                "}";
    }
}
