/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: its token (card detection) service. Every call reports DEVICE_UNAVAILABLE (see Unavailable).
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.TokenApi;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class TokenService implements TokenApi {
    @Override
    public void token(ExternalTerminal terminal, TokenPurpose purpose, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void abort(Boolean silent, ExternalTerminal terminal, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void abortOnNewConnection(Boolean silent, ExternalTerminal terminal, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }

    @Override
    public void validateCard(ExternalTerminal terminal, TokenDelegate delegate) {
        Unavailable.report(delegate::onError);
    }
}
