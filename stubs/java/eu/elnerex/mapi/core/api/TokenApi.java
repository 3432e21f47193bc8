/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the token (card detection) service interface, called members only.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface TokenApi {
    void token(ExternalTerminal terminal, TokenPurpose purpose, TokenDelegate delegate);

    void abort(Boolean silent, ExternalTerminal terminal, TokenDelegate delegate);

    void abortOnNewConnection(Boolean silent, ExternalTerminal terminal, TokenDelegate delegate);

    void validateCard(ExternalTerminal terminal, TokenDelegate delegate);
}
