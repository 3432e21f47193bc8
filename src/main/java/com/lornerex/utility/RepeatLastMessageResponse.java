/*
 * Holds one repeated transaction as four strings and carries it through a Parcel. writeToParcel
 * writes the fields in constructor order, and CREATOR reads them back in that same order, so the
 * two must always change together. getOverallResult compares the stored result text with the text
 * of CardServiceResponseOverallResult.Success.
 */
package com.lornerex.utility;

import android.os.Parcel;
import android.os.Parcelable;

import GALTADEX.OPI.Message.CardServiceResponseOverallResult;

/**
 * The terminal's last transaction as it repeated it: its result, amount, reference number and
 * currency. Handed from the flow thread to the dialog inside a message bundle.
 */
public class RepeatLastMessageResponse implements Parcelable {
    /**
     * Kept as text rather than as the enum. A null value, or any text other than Success's, reads
     * as not successful.
     */
    private final String overallResult;
    private final String amount;
    private final String transactionReferenceNumber;
    private final String currencyIso;

    public RepeatLastMessageResponse(String overallResult, String amount, String transactionReferenceNumber, String currencyIso) {
        this.overallResult = overallResult;
        this.amount = amount;
        this.transactionReferenceNumber = transactionReferenceNumber;
        this.currencyIso = currencyIso;
    }

    /** Whether the last transaction went through. */
    public boolean getOverallResult() {
        // equals is called on the constant, so a null overallResult gives false instead of
        // throwing.
        return CardServiceResponseOverallResult.Success.toString().equals(overallResult);
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionReferenceNumber() {
        return transactionReferenceNumber;
    }

    public String getCurrencyIso() {
        return currencyIso;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(overallResult);
        dest.writeString(amount);
        dest.writeString(transactionReferenceNumber);
        dest.writeString(currencyIso);
    }

    public static final Creator<RepeatLastMessageResponse> CREATOR = new Creator<RepeatLastMessageResponse>() {
        @Override
        public RepeatLastMessageResponse createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads line up with the write
            // order: result, amount, reference, currency.
            return new RepeatLastMessageResponse(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public RepeatLastMessageResponse[] newArray(int size) {
            return new RepeatLastMessageResponse[size];
        }
    };
}
