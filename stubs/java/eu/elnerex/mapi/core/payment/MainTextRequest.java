/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: a text for the customer display.
 */
package eu.elnerex.mapi.core.payment;

public class MainTextRequest {
    private final String text;

    public MainTextRequest(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
