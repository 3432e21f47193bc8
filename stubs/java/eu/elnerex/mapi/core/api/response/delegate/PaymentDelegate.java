/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the payment callbacks; the app implements them all.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;

public interface PaymentDelegate {
    void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest subTextRequest);

    void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback);

    void onPaymentSuccess(PaymentResult paymentResult);

    void onError(Error error);

    void printJournalReceipt(PaymentReceipt paymentReceipt);

    void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt);

    void eReceipt(EReceiptRequest eReceiptRequest);
}
