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
    }
}
