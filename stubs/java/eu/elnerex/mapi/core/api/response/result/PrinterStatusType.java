/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: printer states, called constants only.
 */
package eu.elnerex.mapi.core.api.response.result;

public enum PrinterStatusType {
    AVAILABLE
}
