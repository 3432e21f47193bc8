// Stand-in for the payment terminal SDK's refund request (com.fenlalio.smartsdk), not served.
package com.fenlalio.smartsdk;

public class MyPOSRefund extends TerminalRequest {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends TerminalRequest.Builder<Builder, MyPOSRefund> {
        Builder() {
            super(new MyPOSRefund());
        }

        public Builder refundAmount(double amount) {
            return put("amount", amount);
        }
    }
}
