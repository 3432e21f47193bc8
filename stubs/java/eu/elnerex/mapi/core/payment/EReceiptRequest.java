/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: an electronic receipt handed to the app, passed on as it is.
 */
package eu.elnerex.mapi.core.payment;

public class EReceiptRequest {
}
