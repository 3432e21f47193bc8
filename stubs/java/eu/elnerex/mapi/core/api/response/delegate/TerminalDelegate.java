/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the terminal administration callbacks; the app implements them all.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;

public interface TerminalDelegate {
    void onPaymentAdministrationSuccess(PaymentAdministrationResult paymentAdministrationResult);

    void onError(Error error);

    void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printJournalReceipt(PaymentReceipt paymentReceipt);

    void eReceipt(EReceiptRequest eReceiptRequest);
}
