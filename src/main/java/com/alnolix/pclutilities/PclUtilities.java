package com.alnolix.pclutilities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The Bluetooth companions (payment terminals) paired with this device, and the one the PCL
 * service talks to: its address is kept in the app's file named by fileName.
 */
public class PclUtilities {

    private static final String TAG = "PclUtilities";

    private final Context context;
    private final String packageName;
    private final String fileName;

    public PclUtilities(Context context, String packageName, String fileName) {
        this.context = context;
        this.packageName = packageName;
        this.fileName = fileName;
    }

    /**
     * The paired devices, or null when the device has no Bluetooth.
     */
    @SuppressLint("MissingPermission")
    public Set<BluetoothCompanion> GetPairedCompanions() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        final Set<BluetoothCompanion> companions = new HashSet<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            companions.add(new BluetoothCompanion(device));
        }
        return companions;
    }

    /**
     * Makes the companion at this address the one the service uses: 0 once stored, -1 otherwise.
     */
    public int ActivateCompanion(String macAddress) {
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return -1;
        }
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(macAddress.getBytes(StandardCharsets.US_ASCII));
            return 0;
        } catch (IOException e) {
            Log.e(TAG, packageName + ": " + e.getMessage(), e);
            return -1;
        }
    }

    public static class BluetoothCompanion {
        private final BluetoothDevice device;

        BluetoothCompanion(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getBluetoothDevice() {
            return device;
        }
    }
}
