/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: a pre-authorisation request and its builder, called members only.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

public class PreAuthorisationRequest {
    private Money minimumAmount;
    private Money totalAmount;
    private Environment environment;
    private TokenPurpose tokenPurpose;
    private Integer referenceNumber;

    public static PreAuthorisationRequestBuilder builder() {
        return new PreAuthorisationRequestBuilder();
    }

    public static class PreAuthorisationRequestBuilder {
        private final PreAuthorisationRequest request = new PreAuthorisationRequest();

        public PreAuthorisationRequestBuilder minimumAmount(Money amount) {
            request.minimumAmount = amount;
            return this;
        }

        public PreAuthorisationRequestBuilder totalAmount(Money amount) {
            request.totalAmount = amount;
            return this;
        }

        public PreAuthorisationRequestBuilder environment(Environment environment) {
            request.environment = environment;
            return this;
        }

        public PreAuthorisationRequestBuilder tokenPurpose(TokenPurpose tokenPurpose) {
            request.tokenPurpose = tokenPurpose;
            return this;
        }

        public PreAuthorisationRequestBuilder referenceNumber(Integer referenceNumber) {
            request.referenceNumber = referenceNumber;
            return this;
        }

        public PreAuthorisationRequest build() {
            return request;
        }
    }
}
