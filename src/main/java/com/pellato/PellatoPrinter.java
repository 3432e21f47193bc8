package com.pellato;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.evvador.utility.Debug;
import com.evvador.utility.MyUSBManager;
import com.printer.sdk.io.UsbPort;

import java.util.Vector;

public class PellatoPrinter {
    public static String TAG = "PellatoPrinter";
    public Context context;
    public UsbPort pellatoPort;
    public PellatoPrinter(Context context) {
        this.context = context;

    }

    public void connect(){
        MyUSBManager myUSBManager = new MyUSBManager(context.getApplicationContext());
        // Only a device with this product name is opened. Otherwise pellatoPort keeps its
        // previous value, which is null if no device was ever found.
        UsbDevice usbDevice = myUSBManager.searchByProductName("SOL3060");
        if (usbDevice != null) {
            Debug.d(TAG, "usbDevice = "+ usbDevice.getDeviceName());
            pellatoPort = new UsbPort(context, usbDevice);
            boolean openPort = pellatoPort.openPort();
            Debug.d(TAG, "openPort = "+ openPort);
        }
        else{
            Debug.d(TAG, "usbDevice = null");
        }
    }

    public boolean print(byte buffer[]){
        try{
            Vector<Byte> dataOut = new Vector<>();
            for (byte item : buffer) {
                dataOut.add(item);
            }
            // Any exception, including one from a null pellatoPort, is logged and turned into a
            // false return.
            pellatoPort.writeDataImmediately(dataOut, 0, buffer.length);
            return true;
        }catch (Exception e){
            Debug.e(TAG, "e = "+ e.getMessage());
        }
        return  false;
    }
}
