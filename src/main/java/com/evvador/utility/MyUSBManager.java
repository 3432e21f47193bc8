/*
 * Lists the USB devices attached when it is constructed and keeps those with a printer or HID
 * interface in arrayListDevice. When Debug.debug is set it keeps every device that has at least
 * one interface. search and searchByProductName look through the full snapshot in hashmap, not
 * just the filtered list. mUsbReceiver runs callable once a permission broadcast reports a grant.
 * Callers must set callable and register the receiver for ACTION_USB_PERMISSION themselves.
 */
package com.evvador.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class MyUSBManager {
    public static final String TAG = "MyUSBManager";
    public ArrayList<UsbDevice> arrayListDevice;
    public UsbManager service;
    public HashMap<String, UsbDevice> hashmap;

    /**
     * The permission intent used with UsbManager.requestPermission must carry this exact action,
     * or onReceive ignores it.
     */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    public Callable<Void> callable;
    /**
     * Runs callable only when the permission broadcast reports the grant. Its exceptions are
     * logged, including a callable that was never set.
     */
    public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object itself, not the enclosing MyUSBManager.
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        //call method to set up device communication
                        try {
                            callable.call();
                        }catch(Exception ex){
                            Log.e(TAG, "USB device setup failed", ex);
                        }
                    }
                }
            }
        }
    };

    public MyUSBManager(Context context){
        service = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // A snapshot taken once: devices attached later stay invisible until a new instance is
        // built.
        hashmap = service.getDeviceList();
        arrayListDevice = new ArrayList<UsbDevice>();
        Debug.d(TAG, "MyUSBManager is called");


        for (UsbDevice device : hashmap.values()) {
            boolean load = false;

            // One matching interface is enough, and load is never reset inside the loop. A device
            // with no interfaces is never kept, even in debug mode, because the flag is only set
            // inside this loop.
            for(int j = 0; j<device.getInterfaceCount(); j++){
                // debug only
                if(Debug.debug){
                    load = true;
                }
                UsbInterface usbInterface = device.getInterface(j);
                if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER
                 || usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                ){
                    load = true;
                }
            }

            if(load) {
                Debug.d(TAG,  device.getVendorId() + "/" + device.getProductId() + "/" + device.getDeviceName() + "/" + device.getManufacturerName() + "/" + device.getProductName());
                arrayListDevice.add(device);
            }
        }

    }


    public UsbDevice search(String str){
        for (UsbDevice device : hashmap.values()) {
            // The key is vendorId/productId/deviceName, for example
            // "1234/5678//dev/bus/usb/001/002". These are the first three fields of the debug log
            // line above. A null str throws.
            if(str.equals(device.getVendorId() + "/" + device.getProductId() + "/" + device.getDeviceName())){
                return device;
            }

        }
        return null;
    }

    public UsbDevice searchByProductName(String str){
        for (UsbDevice device : hashmap.values()) {
            // getProductName can be null; str.equals(null) is false, so such devices never match.
            if(str.equals(device.getProductName())){
                return device;
            }

        }
        return null;
    }



}
