// Stand-in for the iMin printer SDK (com.imin.printerlib), not served. The printer is a device:
// this one is on the USB link and accepts the raw bytes and bitmaps it is
// sent.
package com.imin.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

public class IminPrintUtils {
    private static IminPrintUtils instance;

    public enum PrintConnectType { SPI, USB }

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) {
            instance = new IminPrintUtils();
        }
        return instance;
    }

    public void resetDevice() {
    }

    /** Whether the printer sits on the SPI bus; this one is on USB. */
    public boolean isSPIPrint() {
        return false;
    }

    public void initPrinter(PrintConnectType type) {
    }

    public void sendRAWData(byte[] data) {
    }

    public void printSingleBitmap(Bitmap bitmap) {
    }
}
