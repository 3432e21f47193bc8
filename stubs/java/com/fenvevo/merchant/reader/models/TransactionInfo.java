// Stand-in for the card reader SDK's transaction description (com.fenvevo.merchant.reader), not
// served: the "tx-info" extra of a checkout's result.
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {
    private final String transactionCode;
    private final Double amount;
    private final Double tipAmount;
    private final String currency;

    public TransactionInfo(String transactionCode, Double amount, Double tipAmount, String currency) {
        this.transactionCode = transactionCode;
        this.amount = amount;
        this.tipAmount = tipAmount;
        this.currency = currency;
    }

    public String getTransactionCode() { return transactionCode; }

    public Double getAmount() { return amount; }

    public Double getTipAmount() { return tipAmount; }

    public String getCurrency() { return currency; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transactionCode);
        out.writeDouble(amount);
        out.writeDouble(tipAmount);
        out.writeString(currency);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in.readString(), in.readDouble(), in.readDouble(), in.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
