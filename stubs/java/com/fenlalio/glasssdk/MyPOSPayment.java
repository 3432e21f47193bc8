// Stand-in for the glass terminal SDK's payment request (com.fenlalio.glasssdk), not served; the
// request is the one of the smart terminal SDK.
package com.fenlalio.glasssdk;

import com.fenlalio.smartsdk.TerminalRequest;

public class MyPOSPayment extends TerminalRequest {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends TerminalRequest.Builder<Builder, MyPOSPayment> {
        Builder() {
            super(new MyPOSPayment());
        }

        public Builder currency(Currency currency) {
            return put("currency", currency.name());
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
