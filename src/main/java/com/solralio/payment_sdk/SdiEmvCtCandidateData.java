/*
 * Holds the extra data for one candidate application in ten final fields, set once by the
 * constructor and exposed through one getter each. It repeats the priority and code table index
 * that SdiEmvCtCandidate also carries, and adds banking, country and selection data, but only the
 * AID length, not the AID bytes.
 */
package com.solralio.payment_sdk;

/**
 * Describes an AID accepted by ICC card.
 **/

public final class SdiEmvCtCandidateData {

    /**
     * The application priority indicator value
     **/
    final short mApi;

    /**
     * Associated code table index
     **/
    final short mCodeTableIndex;

    /**
     * IBAN Issuer ID number
     **/
    final byte[] mIin;

    /**
     * IBAN in human readable format
     **/
    final String mIban;

    /**
     * BIC Bank ID in human readable format
     **/
    final String mBic;

    /**
     * ISO 3166 country code alpha-2
     **/
    final byte[] mCountry2;

    /**
     * ISO 3166 country code alpha-3
     **/
    final byte[] mCountry3;

    /**
     * AID length
     **/
    final short mAidLen;

    /**
     * Application selection flag
     **/
    final byte[] mAsf;

    /**
     * Selection data
     **/
    final byte[] mSelData;

    /**
     * Assigns every argument unchanged, with no range checks on the shorts and no null checks. The
     * five byte arrays stay shared with the caller rather than copied.
     */
    public SdiEmvCtCandidateData(
            final short api,
            final short codeTableIndex,
            final byte[] iin,
            final String iban,
            final String bic,
            final byte[] country2,
            final byte[] country3,
            final short aidLen,
            final byte[] asf,
            final byte[] selData) {
        this.mApi = api;
        this.mCodeTableIndex = codeTableIndex;
        this.mIin = iin;
        this.mIban = iban;
        this.mBic = bic;
        this.mCountry2 = country2;
        this.mCountry3 = country3;
        this.mAidLen = aidLen;
        this.mAsf = asf;
        this.mSelData = selData;
    }

    public short getApi() {
        return mApi;
    }

    public short getCodeTableIndex() {
        return mCodeTableIndex;
    }

    public byte[] getIin() {
        return mIin;
    }

    public String getIban() {
        return mIban;
    }

    public String getBic() {
        return mBic;
    }

    public byte[] getCountry2() {
        return mCountry2;
    }

    public byte[] getCountry3() {
        return mCountry3;
    }

    /**
     * Only a stored number: nothing in this class ties it to the length of any array held here.
     */
    public short getAidLen() {
        return mAidLen;
    }

    public byte[] getAsf() {
        return mAsf;
    }

    public byte[] getSelData() {
        return mSelData;
    }

    @Override
    public String toString() {
        // The five byte-array fields go through Object.toString, so they appear as type and
        // identity hash, not as bytes; the two strings and the shorts print as values.
        return "SdiEmvCtCandidateData{" +
                "mApi=" + mApi +
                ",mCodeTableIndex=" + mCodeTableIndex +
                ",mIin=" + mIin +
                ",mIban=" + mIban +
                ",mBic=" + mBic +
                ",mCountry2=" + mCountry2 +
                ",mCountry3=" + mCountry3 +
                ",mAidLen=" + mAidLen +
                ",mAsf=" + mAsf +
                ",mSelData=" + mSelData +
                "}";
    }
}
