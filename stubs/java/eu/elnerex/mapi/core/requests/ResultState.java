/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the state of a result, called constants only.
 */
package eu.elnerex.mapi.core.requests;

public enum ResultState {
    DEVICE_UNAVAILABLE
}
