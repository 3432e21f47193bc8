/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the SDK's error kinds, as far as its stand-in reports them.
 */
package eu.elnerex.mapi.core.api.response.result;

public enum MapiError {
    TERMINAL_UNAVAILABLE
}
