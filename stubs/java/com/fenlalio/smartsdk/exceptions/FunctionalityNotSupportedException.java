// Stand-in for the payment terminal SDK's exception (com.fenlalio.smartsdk), not served.
package com.fenlalio.smartsdk.exceptions;

public class FunctionalityNotSupportedException extends RuntimeException {
    public FunctionalityNotSupportedException(String message) {
        super(message);
    }
}
