// Stand-in for the label printer SDK's printer exception (com.norvazo.csjlabellib.device), not
// served: a result code or a message, with the printer's status byte where there is one.
package com.norvazo.csjlabellib.device;

public class PrinterException extends Exception {
    public PrinterException(int code) {
        super("printer error " + code);
    }

    public PrinterException(int code, byte status) {
        super("printer error " + code + ", status " + status);
    }

    public PrinterException(String message) {
        super(message);
    }

    public PrinterException(String message, byte status) {
        super(message + ", status " + status);
    }
}
