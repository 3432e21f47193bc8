/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the calibration-law data sent with a payment.
 */
package eu.elnerex.mapi.core.payment;

public class GermanEichrecht {
    private final String publicKey;
    private final String meterValues;

    public GermanEichrecht(String publicKey, String meterValues) {
        this.publicKey = publicKey;
        this.meterValues = meterValues;
    }
}
