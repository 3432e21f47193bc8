/*
 * Holds option sets drawn from SdiTecStartOptions, SdiEmvCtReaderOptions, SdiEmvCtlsReaderOptions
 * and SdiTecNfc, plus three Integer timeouts. Every field may be null and is set once in the
 * constructor. The class only stores and returns these values and has no logic beyond toString.
 */
package com.solralio.payment_sdk;

import androidx.annotation.Nullable;

import java.util.EnumSet;

public final class SdiTecOptions {

    final EnumSet<SdiTecStartOptions> mTecStart;

    final EnumSet<SdiEmvCtReaderOptions> mCtOptions;

    final EnumSet<SdiEmvCtlsReaderOptions> mCtlsOptions;

    /**
     * This is a boxed Integer rather than an int, so a timeout can be left null. No unit or range
     * is checked here, and the same applies to the other two timeouts.
     */
    final Integer mMsrAfterCtlsTimeout;

    final Integer mMsrAfterInsertTimeout;

    final Integer mPaymentTimeout;

    final EnumSet<SdiTecNfc> mNfcTechnology;

    public SdiTecOptions(
            @Nullable EnumSet<SdiTecStartOptions> tecStart,
            @Nullable EnumSet<SdiEmvCtReaderOptions> ctOptions,
            @Nullable EnumSet<SdiEmvCtlsReaderOptions> ctlsOptions,
            @Nullable Integer msrAfterCtlsTimeout,
            @Nullable Integer msrAfterInsertTimeout,
            @Nullable Integer paymentTimeout,
            @Nullable EnumSet<SdiTecNfc> nfcTechnology) {

        // Each set is stored by reference, not copied, so mutating an EnumSet after construction
        // changes what its getter and toString later show, even though the fields are final.
        this.mTecStart = tecStart;
        this.mCtOptions = ctOptions;
        this.mCtlsOptions = ctlsOptions;
        this.mMsrAfterCtlsTimeout = msrAfterCtlsTimeout;
        this.mMsrAfterInsertTimeout = msrAfterInsertTimeout;
        this.mPaymentTimeout = paymentTimeout;
        this.mNfcTechnology = nfcTechnology;
    }

    @Nullable
    public EnumSet<SdiTecStartOptions> getTecStart() {
        return mTecStart;
    }

    @Nullable
    public EnumSet<SdiEmvCtReaderOptions> getCtOptions() {
        return mCtOptions;
    }

    @Nullable
    public EnumSet<SdiEmvCtlsReaderOptions> getCtlsOptions() {
        return mCtlsOptions;
    }

    @Nullable
    public Integer getMsrAfterCtlsTimeout() {
        return mMsrAfterCtlsTimeout;
    }

    @Nullable
    public Integer getMsrAfterInsertTimeout() {
        return mMsrAfterInsertTimeout;
    }

    @Nullable
    public Integer getPaymentTimeout() {
        return mPaymentTimeout;
    }

    @Nullable
    public EnumSet<SdiTecNfc> getNfcTechnology() {
        return mNfcTechnology;
    }

    @Override
    public String toString() {

        // Null fields print as null and sets print in bracket form, e.g.
        // SdiTecOptions{mTecStart=[NFC_ENABLE],mCtOptions=null,...}.
        StringBuilder sb = new StringBuilder();
        sb.append("SdiTecOptions");
        sb.append("{mTecStart=");
        sb.append(this.mTecStart);
        sb.append(",mCtOptions=");
        sb.append(this.mCtOptions);
        sb.append(",mCtlsOptions=");
        sb.append(this.mCtlsOptions);
        sb.append(",mMsrAfterCtlsTimeout=");
        sb.append(this.mMsrAfterCtlsTimeout);
        sb.append(",mMsrAfterInsertTimeout=");
        sb.append(this.mMsrAfterInsertTimeout);
        sb.append(",mPaymentTimeout=");
        sb.append(this.mPaymentTimeout);
        sb.append(",mNfcTechnology=");
        sb.append(this.mNfcTechnology);
        sb.append("}");
        return sb.toString();
    }
}
