/*
 * Holds one domestic application entry in five final fields; the constructor stores them, the
 * getters return them and toString joins them. The arrays are kept by reference, so the final
 * fields do not freeze their contents.
 */
package com.solralio.payment_sdk;

/**
 * Keeps data regarding a domestic application.
 **/
public final class SdiEmvDomesticApp {
    /**
     * AID
     **/
    final byte[] mAid;

    final String mAppLabel;

    final short mAsi;

    final byte[] mSpecialTx;

    final short mNoEMVConformSelect;

    /**
     * Stores every argument as given, with no null or length checks; aid and specialTx keep the
     * caller's arrays, so later writes to them show through the getters.
     */
    public SdiEmvDomesticApp(
            final byte[] aid,
            final String appLabel,
            final short asi,
            final byte[] specialTx,
            final short noEMVConformSelect) {
        this.mAid = aid;
        this.mAppLabel = appLabel;
        this.mAsi = asi;
        this.mSpecialTx = specialTx;
        this.mNoEMVConformSelect = noEMVConformSelect;
    }

    public byte[] getAid() {
        return mAid;
    }

    public String getAppLabel() {
        return mAppLabel;
    }

    public short getAsi() {
        return mAsi;
    }

    public byte[] getSpecialTx() {
        return mSpecialTx;
    }

    public short getNoEMVConformSelect() {
        return mNoEMVConformSelect;
    }

    @Override
    public String toString() {
        // mAid and mSpecialTx print through Object.toString as type and identity hash, not as
        // bytes.
        return "SdiEmvDomesticApp{" +
                "mAid=" + mAid +
                ",mAppLabel=" + mAppLabel +
                ",mAsi=" + mAsi +
                ",mSpecialTx=" + mSpecialTx +
                ",mNoEMVConformSelect=" + mNoEMVConformSelect +
                "}";
    }
}
