/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the environment of a pre-authorisation.
 */
package eu.elnerex.mapi.core.payment.preAuthorisation;

public enum Environment {
    EVCHARGING
}
