// Stand-in for the built-in printer SDK's exception (com.sunmi.printerx), not served.
package com.sunmi.printerx;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
