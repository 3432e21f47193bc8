/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the payment service interface, called members only.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface PaymentApi {
    void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate);

    void preAuthorisation(ExternalTerminal terminal, PreAuthorisationRequest request, TokenDelegate delegate);

    void financialAdvice(ExternalTerminal terminal, FinancialAdviceRequest request, TokenDelegate delegate);
}
