/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: where extra receipt text goes.
 */
package eu.elnerex.mapi.core.payment.eReceipt;

public enum EReceiptTextPlacement {
    HEADER, FOOTER
}
