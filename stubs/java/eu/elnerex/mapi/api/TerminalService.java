/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: its terminal administration service. Every call reports DEVICE_UNAVAILABLE (see Unavailable).
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class TerminalService implements TerminalApi {
    @Override
    public void cardCircuits(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void partialPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void retrieveOpenPreAuthorisations(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        Unavailable.report(delegate::onError);
    }
}
