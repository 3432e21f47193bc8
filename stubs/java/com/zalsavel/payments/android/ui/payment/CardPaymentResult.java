// Stand-in for the card payment SDK's payment outcome (com.zalsavel.payments.android), not served:
// the "CardPaymentActivity::Result::Payload" extra.
package com.zalsavel.payments.android.ui.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.payments.android.payment.Transaction;
import com.zalsavel.payments.android.payment.TransactionReference;

public abstract class CardPaymentResult implements Parcelable {

    public static final class Completed extends CardPaymentResult {
        private final Transaction.ResultPayload payload;

        public Completed(Transaction.ResultPayload payload) {
            this.payload = payload;
        }

        public Transaction.ResultPayload getPayload() {
            return payload;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(0);
            out.writeLong(payload.getAmount());
            out.writeValue(payload.getGratuityAmount());
            out.writeString(payload.getReference() == null ? null : payload.getReference().getId());
        }
    }

    public static final class Canceled extends CardPaymentResult {
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(1);
        }
    }

    public static final class Failed extends CardPaymentResult {
        private final String reason;

        public Failed(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(2);
            out.writeString(reason);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardPaymentResult> CREATOR = new Creator<CardPaymentResult>() {
        @Override
        public CardPaymentResult createFromParcel(Parcel in) {
            switch (in.readInt()) {
                case 0:
                    long amount = in.readLong();
                    Long gratuity = (Long) in.readValue(Long.class.getClassLoader());
                    String reference = in.readString();
                    return new Completed(new Transaction.ResultPayload(amount, gratuity,
                            reference == null ? null : new TransactionReference.Builder(reference).build()));
                case 1:
                    return new Canceled();
                default:
                    return new Failed(in.readString());
            }
        }

        @Override
        public CardPaymentResult[] newArray(int size) {
            return new CardPaymentResult[size];
        }
    };
}
