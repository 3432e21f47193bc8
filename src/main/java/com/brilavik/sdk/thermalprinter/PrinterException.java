package com.brilavik.sdk.thermalprinter;

/**
 * Failure of a thermal printer operation: a negative result code (-12 port closed, -101 empty
 * data, -9999 invalid parameter, ...) and its message.
 */
public class PrinterException extends Exception {
    public PrinterException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
