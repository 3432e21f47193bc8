/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: extra lines for the electronic receipt.
 */
package eu.elnerex.mapi.core.payment.eReceipt;

import java.util.List;

public class EReceiptAdditionalTextRequest {
    private final EReceiptTextPlacement placement;
    private final List<String> lines;

    public EReceiptAdditionalTextRequest(EReceiptTextPlacement placement, List<String> lines) {
        this.placement = placement;
        this.lines = lines;
    }
}
