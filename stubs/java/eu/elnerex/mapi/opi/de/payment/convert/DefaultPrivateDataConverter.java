/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the converter named by DefaultPrivateData's @Convert; the app
 * never serializes private data, so it has no members.
 */
package eu.elnerex.mapi.opi.de.payment.convert;

public class DefaultPrivateDataConverter {
}
