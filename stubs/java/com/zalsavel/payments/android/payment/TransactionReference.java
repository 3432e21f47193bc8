// Stand-in for the card payment SDK's transaction reference (com.zalsavel.payments.android), not
// served.
package com.zalsavel.payments.android.payment;

public class TransactionReference {
    private final String id;

    private TransactionReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static class Builder {
        private final String id;

        public Builder(String id) {
            this.id = id;
        }

        public TransactionReference build() {
            return new TransactionReference(id);
        }
    }
}
