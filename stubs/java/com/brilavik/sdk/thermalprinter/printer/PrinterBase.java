// Stand-in for the thermal printer SDK's printer base (com.brilavik.sdk.thermalprinter.printer),
// not served. The printer is a device: it connects to the address or USB host it is given,
// accepts the text, bytes, files, logos and style sheets it is sent while connected and reports
// a ready status (0).
package com.brilavik.sdk.thermalprinter.printer;

import android.app.Activity;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.File;
import java.util.ArrayList;

public abstract class PrinterBase {
    private boolean connected;

    /** Timeouts in ms and the printer's character settings; the stand-in has no line to time out. */
    protected PrinterBase(int sendTimeout, int receiveTimeout, int internationalCharacter, int codePage) {
    }

    public void connect(int printerModel, String address) throws PrinterException {
        connected = true;
    }

    public void connect(int printerModel, String address, boolean secureChannel) throws PrinterException {
        connected = true;
    }

    public void connect(int printerModel, Activity activity) throws PrinterException {
        connected = true;
    }

    public void disconnect() throws PrinterException {
        checkOpen();
        connected = false;
    }

    public boolean isConnect() {
        return connected;
    }

    private void checkOpen() throws PrinterException {
        if (!connected) {
            throw new PrinterException(-12, "Port closed.");
        }
    }

    private void checkFile(String fileName) throws PrinterException {
        checkOpen();
        if (!new File(fileName).isFile()) {
            throw new PrinterException(-9999, "Parameter is invalid.:file not found " + fileName);
        }
    }

    public void sendText(String data) throws PrinterException {
        checkOpen();
    }

    public void sendBinary(byte[] data) throws PrinterException {
        checkOpen();
    }

    public void sendDataFile(String fileName) throws PrinterException {
        checkFile(fileName);
    }

    /** statusArray[0] gets the printer's status: 0, ready. */
    public void getStatus(int[] statusArray) throws PrinterException {
        checkOpen();
        statusArray[0] = 0;
    }

    public void abort() throws PrinterException {
        checkOpen();
    }

    public void registerLogo(String fileName, int mode) throws PrinterException {
        checkFile(fileName);
    }

    public void registerLogo(String fileName, byte id1, byte id2) throws PrinterException {
        checkFile(fileName);
    }

    public void unregisterLogo(int mode) throws PrinterException {
        checkOpen();
    }

    public void unregisterLogo(byte id1, byte id2) throws PrinterException {
        checkOpen();
    }

    public void registerStyleSheet(String fileName, int mode) throws PrinterException {
        checkFile(fileName);
    }

    public void unregisterStyleSheet(int mode) throws PrinterException {
        checkOpen();
    }

    public void resetPrinter() throws PrinterException {
        checkOpen();
    }

    /** The printer has nothing to report: an int[] response reads 0, a list response is empty. */
    public void getPrinterResponse(int responseType, Object buffer) throws PrinterException {
        checkOpen();
        if (buffer instanceof int[] && ((int[]) buffer).length > 0) {
            ((int[]) buffer)[0] = 0;
        } else if (buffer instanceof ArrayList<?>) {
            ((ArrayList<?>) buffer).clear();
        }
    }

    public void setSendTimeout(int timeout) {
    }

    public void setReceiveTimeout(int timeout) {
    }

    /** Returns the character set now in use: the one asked for. */
    public int setInternationalCharacter(int number) {
        return number;
    }

    /** Returns the code page now in use: the one asked for. */
    public int setCodePage(int number) {
        return number;
    }
}
