/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: a financial advice request and its builder, called members only.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.api.response.result.PreAuthReference;
import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

import java.util.List;

public class FinancialAdviceRequest {
    private Money totalAmount;
    private Environment environment;
    private PreAuthReference preAuthReference;
    private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTexts;
    private FinancialAdviceCancellationReasonCode cancellationReasonCode;
    private GermanEichrecht germanEichrecht;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FinancialAdviceRequest request = new FinancialAdviceRequest();

        public Builder totalAmount(Money totalAmount) {
            request.totalAmount = totalAmount;
            return this;
        }

        public Builder environment(Environment environment) {
            request.environment = environment;
            return this;
        }

        public Builder preAuthReferenceRequest(PreAuthReference preAuthReference) {
            request.preAuthReference = preAuthReference;
            return this;
        }

        public Builder eReceiptAdditionalTextRequestList(List<EReceiptAdditionalTextRequest> texts) {
            request.eReceiptAdditionalTexts = texts;
            return this;
        }

        public Builder financialAdviceCancellationReasonCode(FinancialAdviceCancellationReasonCode code) {
            request.cancellationReasonCode = code;
            return this;
        }

        public Builder germanEichrecht(GermanEichrecht germanEichrecht) {
            request.germanEichrecht = germanEichrecht;
            return this;
        }

        public FinancialAdviceRequest build() {
            return request;
        }
    }
}
