// Stand-in for the payment terminal SDK's void request (com.fenlalio.smartsdk), not served.
package com.fenlalio.smartsdk;

public class MyPOSVoid extends TerminalRequest {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends TerminalRequest.Builder<Builder, MyPOSVoid> {
        Builder() {
            super(new MyPOSVoid());
        }

        public Builder STAN(int stan) {
            return put("STAN", stan);
        }

        public Builder authCode(String code) {
            return put("authorization_code", code);
        }

        public Builder dateTime(String dateTime) {
            return put("date_time", dateTime);
        }
    }
}
