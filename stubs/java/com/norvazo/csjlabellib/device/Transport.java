// Stand-in for the label printer SDK's byte transport (com.norvazo.csjlabellib.device), not
// served. The printer is a device that is always ready: it takes every byte written to it and
// answers the two queries the app sends, the model query (STX 'v') with its model name and the
// switch query (SOH 'A') with its eight switch settings, each ended by CR.
package com.norvazo.csjlabellib.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Transport {
    private static final String MODEL = "LB0001A0\r";
    private static final String SWITCHES = "NNNNNNNN\r";

    public final Channel channel = new Channel();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public static class Channel {
        private int state = 1;

        /** 1 while the link is open, 0 once closed. */
        public int getState() {
            return state;
        }
    }

    public synchronized void write(byte[] data) throws DeviceException {
        if (channel.state == 0) {
            throw new DeviceException(1009, "closed");
        }
        if (data.length >= 2 && data[0] == 0x02 && data[1] == 'v') {
            answer(MODEL);
        } else if (data.length >= 2 && data[0] == 0x01 && data[1] == 'A') {
            answer(SWITCHES);
        }
    }

    private void answer(String reply) {
        byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
        pending.write(bytes, 0, bytes.length);
    }

    /** Copies the waiting answer bytes into buffer; 0 when none are waiting. */
    public synchronized int read(byte[] buffer) throws DeviceException {
        byte[] waiting = pending.toByteArray();
        int n = Math.min(buffer.length, waiting.length);
        System.arraycopy(waiting, 0, buffer, 0, n);
        pending.reset();
        pending.write(waiting, n, waiting.length - n);
        return n;
    }

    public synchronized void clearBuffer() throws DeviceException {
        pending.reset();
    }

    public synchronized void close() throws DeviceException {
        channel.state = 0;
    }
}
