// Stand-in for the card payment SDK's refund outcome (com.zalsavel.payments.android), not served:
// the "RefundsActivity::Result::Payload" extra.
package com.zalsavel.payments.android.ui.refunds;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class RefundResult implements Parcelable {

    public static final class Payload {
        private final long refundedAmount;

        public Payload(long refundedAmount) {
            this.refundedAmount = refundedAmount;
        }

        public long getRefundedAmount() {
            return refundedAmount;
        }
    }

    public static final class Reason {
        private final String description;

        public Reason(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static final class Completed extends RefundResult {
        private final Payload payload;

        public Completed(Payload payload) {
            this.payload = payload;
        }

        public Payload getPayload() {
            return payload;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(0);
            out.writeLong(payload.getRefundedAmount());
        }
    }

    public static final class Canceled extends RefundResult {
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(1);
        }
    }

    public static final class Failed extends RefundResult {
        private final Reason reason;

        public Failed(Reason reason) {
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(2);
            out.writeString(reason.getDescription());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RefundResult> CREATOR = new Creator<RefundResult>() {
        @Override
        public RefundResult createFromParcel(Parcel in) {
            switch (in.readInt()) {
                case 0:
                    return new Completed(new Payload(in.readLong()));
                case 1:
                    return new Canceled();
                default:
                    return new Failed(new Reason(in.readString()));
            }
        }

        @Override
        public RefundResult[] newArray(int size) {
            return new RefundResult[size];
        }
    };
}
