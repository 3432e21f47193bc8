// Stand-in for the USB printer SDK's port (com.printer.sdk.io), not served. It talks to the USB
// printer through Android's USB host API: it claims the first interface and writes to its bulk
// OUT endpoint.
package com.printer.sdk.io;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Vector;

public class UsbPort {
    private static final int TIMEOUT_MS = 3000;

    private final Context context;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint out;

    public UsbPort(Context context, UsbDevice device) {
        this.context = context;
        this.device = device;
    }

    public boolean openPort() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || device.getInterfaceCount() == 0) {
            return false;
        }
        UsbInterface usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                out = endpoint;
            }
        }
        connection = out == null ? null : manager.openDevice(device);
        return connection != null && connection.claimInterface(usbInterface, true);
    }

    /** Writes length bytes of data from offset; returns the count written, or -1. */
    public int writeDataImmediately(Vector<Byte> data, int offset, int length) {
        if (connection == null) {
            return -1;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = data.get(offset + i);
        }
        return connection.bulkTransfer(out, bytes, length, TIMEOUT_MS);
    }
}
