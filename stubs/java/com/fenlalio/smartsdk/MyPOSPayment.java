// Stand-in for the payment terminal SDK's payment request (com.fenlalio.smartsdk), not served.
package com.fenlalio.smartsdk;

public class MyPOSPayment extends TerminalRequest {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends TerminalRequest.Builder<Builder, MyPOSPayment> {
        Builder() {
            super(new MyPOSPayment());
        }

        public Builder productAmount(double amount) {
            return put("amount", amount);
        }

        public Builder reference(String reference, int type) {
            put("reference_number_type", type);
            return put("reference_number", reference);
        }

        public Builder tippingModeEnabled(boolean enabled) {
            return put("tipping_mode", enabled);
        }

        public Builder tipAmount(double amount) {
            return put("tip_amount", amount);
        }
    }
}
