// Stand-in for the Wintec terminal printer SDK (class WintecPrintManager in the bare com package),
// not served. The printer is a device: it connects at once and accepts the bytes it is sent while
// connected. PRINTER and PRINTER2 are the USB product names the Wintec printers report.
package com;

public class WintecPrintManager {
    public static final String PRINTER = "Wintec Printer";
    public static final String PRINTER2 = "Wintec Printer2";

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    /** Prints the bytes; false when the printer is not connected. */
    public boolean printBytes(byte[] data) {
        return connected && data != null;
    }
}
