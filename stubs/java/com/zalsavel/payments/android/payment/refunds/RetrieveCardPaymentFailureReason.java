// Stand-in for the card payment SDK's lookup failures (com.zalsavel.payments.android), not served.
package com.zalsavel.payments.android.payment.refunds;

public enum RetrieveCardPaymentFailureReason {
    NOT_AUTHORIZED, NOT_FOUND
}
