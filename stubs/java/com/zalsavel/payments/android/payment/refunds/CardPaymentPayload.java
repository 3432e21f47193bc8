// Stand-in for the card payment SDK's record of a card payment (com.zalsavel.payments.android), not
// served.
package com.zalsavel.payments.android.payment.refunds;

public class CardPaymentPayload {
    private final String referenceId;

    public CardPaymentPayload(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
