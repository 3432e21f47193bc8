/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: a payment request and its builder, called members only.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;

import java.util.List;

public class Payment {
    public enum Type {
        SALE, AUTHORISE
    }

    private Type type;
    private String requestId;
    private Money amount;
    private String lastReceiptNumber;
    private Integer referenceNumber;
    private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTexts;
    private GermanEichrecht germanEichrecht;

    public static PaymentBuilder builder() {
        return new PaymentBuilder();
    }

    public static class PaymentBuilder {
        private final Payment payment = new Payment();

        public PaymentBuilder type(Type type) {
            payment.type = type;
            return this;
        }

        public PaymentBuilder requestId(String requestId) {
            payment.requestId = requestId;
            return this;
        }

        public PaymentBuilder amount(Money amount) {
            payment.amount = amount;
            return this;
        }

        public PaymentBuilder lastReceiptNumber(String lastReceiptNumber) {
            payment.lastReceiptNumber = lastReceiptNumber;
            return this;
        }

        public PaymentBuilder referenceNumber(Integer referenceNumber) {
            payment.referenceNumber = referenceNumber;
            return this;
        }

        public PaymentBuilder eReceiptAdditionalTextRequestList(List<EReceiptAdditionalTextRequest> texts) {
            payment.eReceiptAdditionalTexts = texts;
            return this;
        }

        public PaymentBuilder germanEichrecht(GermanEichrecht germanEichrecht) {
            payment.germanEichrecht = germanEichrecht;
            return this;
        }

        public Payment build() {
            return payment;
        }
    }
}
