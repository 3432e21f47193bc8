/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the result of an approved payment, passed on as it is.
 */
package eu.elnerex.mapi.core.payment;

public class PaymentResult {
}
