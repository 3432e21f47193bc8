/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: token purposes, called constants only.
 */
package eu.elnerex.mapi.core.api.request;

public enum TokenPurpose {
    TRACKING
}
