// Stand-in for the label printer SDK's transport exception (com.norvazo.csjlabellib.device), not
// served.
package com.norvazo.csjlabellib.device;

public class DeviceException extends Exception {
    private final int errorCode;

    public DeviceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
