/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: its payment service. Every call reports DEVICE_UNAVAILABLE (see Unavailable).
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class PaymentService implements PaymentApi {
    @Override
    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void preAuthorisation(ExternalTerminal terminal, PreAuthorisationRequest request, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void financialAdvice(ExternalTerminal terminal, FinancialAdviceRequest request, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }
}
