/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the token callbacks; the app always implements onTokenSuccess and
 * onError, the others only where it needs them.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;

public interface TokenDelegate {
    void onTokenSuccess(TokenResult result);

    void onError(Error error);

    default void cardUID(String uid) {
    }

    default void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest) {
    }

    default void printJournalReceipt(PaymentReceipt paymentReceipt) {
    }

    default void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
    }

    default void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
    }

    default void eReceipt(EReceiptRequest eReceiptRequest) {
    }
}
