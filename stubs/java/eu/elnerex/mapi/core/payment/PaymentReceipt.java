/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: a value type the app only passes on.
 */
package eu.elnerex.mapi.core.payment;

public class PaymentReceipt {
}
