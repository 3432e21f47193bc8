// Stand-in for the card payment SDK's refunds (com.zalsavel.payments.android), not served. Card
// payments are looked up in the account's service, a sign-in service that can't be had: no
// account is signed in, so every lookup fails as not authorized.
package com.zalsavel.payments.android.payment.refunds;

public class RefundsManager {
    public interface Callback<T, E> {
        void onSuccess(T value);

        void onFailure(E reason);
    }

    public void retrieveCardPayment(String referenceId, Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> callback) {
        callback.onFailure(RetrieveCardPaymentFailureReason.NOT_AUTHORIZED);
    }
}
