// Stand-in for the card payment SDK's transaction (com.zalsavel.payments.android), not served.
package com.zalsavel.payments.android.payment;

public class Transaction {
    /** What a completed card payment settled: amounts in cents, the gratuity null when none. */
    public static class ResultPayload {
        private final long amount;
        private final Long gratuityAmount;
        private final TransactionReference reference;

        public ResultPayload(long amount, Long gratuityAmount, TransactionReference reference) {
            this.amount = amount;
            this.gratuityAmount = gratuityAmount;
            this.reference = reference;
        }

        public long getAmount() {
            return amount;
        }

        public Long getGratuityAmount() {
            return gratuityAmount;
        }

        public TransactionReference getReference() {
            return reference;
        }
    }
}
