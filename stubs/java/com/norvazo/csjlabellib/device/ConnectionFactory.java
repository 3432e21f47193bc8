// Stand-in for the label printer SDK's connection factory (com.norvazo.csjlabellib.device), not
// served. The label printer is a device: open() connects to a printer that is ready on every
// interface (2 USB, 6 network, 7 and 8 Bluetooth) and answers the status queries it is sent.
package com.norvazo.csjlabellib.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class ConnectionFactory {
    private static ConnectionFactory instance;

    public static synchronized ConnectionFactory getInstance() {
        if (instance == null) {
            instance = new ConnectionFactory();
        }
        return instance;
    }

    public Object open(int interfaceMode, String address, int port, Context context, UsbDevice usbDevice, int timeout)
            throws DeviceException {
        if (address == null) {
            throw new DeviceException(1101, "no address");
        }
        return new Transport();
    }
}
