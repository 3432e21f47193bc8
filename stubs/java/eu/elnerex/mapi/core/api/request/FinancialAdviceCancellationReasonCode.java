/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: reasons for cancelling a pre-authorisation; the app only lists
 * values(), and no constant is named.
 */
package eu.elnerex.mapi.core.api.request;

public enum FinancialAdviceCancellationReasonCode {
}
