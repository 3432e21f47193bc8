/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the terminal administration service interface, called members only.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface TerminalApi {
    void cardCircuits(ExternalTerminal terminal, TerminalDelegate delegate);

    void partialPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate);

    void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate);

    void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate);

    void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate);

    void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate);

    void retrieveOpenPreAuthorisations(ExternalTerminal terminal, TerminalDelegate delegate);

    void status(ExternalTerminal terminal, TerminalDelegate delegate);

    void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate);
}
