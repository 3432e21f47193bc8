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
    }
}
