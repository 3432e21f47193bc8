// Stand-in for the serial-port library (com.icod.serial, native), not served. It opens the device
// file for reading and writing with plain Java streams; line settings (baud rate, flow control)
// need the native library and are kept as given.
package com.icod.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort {
    private final File device;
    private FileInputStream input;
    private FileOutputStream output;

    public SerialPort(File device, int baudRate, int flowControl) {
        this.device = device;
    }

    /** Opens the device; minRead is the minimum byte count a blocking read waits for. */
    public void open(int minRead) throws IOException {
        input = new FileInputStream(device);
        output = new FileOutputStream(device);
    }

    public int write(byte[] data, int length) throws IOException {
        output.write(data, 0, length);
        output.flush();
        return length;
    }

    public int read(byte[] buffer, int length) throws IOException {
        return input.read(buffer, 0, length);
    }

    /** Waits up to timeout ms for input: 1 once bytes are there, -1 on timeout. */
    public int poll(int timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        while (input.available() == 0) {
            if (System.currentTimeMillis() >= end) {
                return -1;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return 1;
    }

    /** 1 makes reads return at once, 0 makes them block again: a native line setting, kept as given. */
    public void setReadFlag(int flag) {
    }

    public FileInputStream getFileInputStream() {
        return input;
    }

    public void close() throws IOException {
        if (input != null) input.close();
        if (output != null) output.close();
    }
}
