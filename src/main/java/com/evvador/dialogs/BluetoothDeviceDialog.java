/*
 * Lists the devices bonded to the default Bluetooth adapter in a tappable list with no OK button;
 * a tap closes the dialog and passes that device to onValid. Two lists are filled in the same
 * order, one of devices and one of labels, so a row's position indexes both.
 */
package com.evvador.dialogs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evvador.R;

import java.util.ArrayList;

/**
 * The Bluetooth devices paired with the till, by name and address; a tap chooses one. Without
 * Bluetooth, or without the right to read the paired devices, the list is empty and says so.
 */
public abstract class BluetoothDeviceDialog extends MyDialog {

    /**
     * The lint check is silenced because a refused permission is handled at runtime by the
     * SecurityException catch below.
     */
    @SuppressLint("MissingPermission")
    public BluetoothDeviceDialog(Context ctx) {
        super(ctx, new ListView(ctx));
        setTitle(R.string.bluetooth_devices);
        setPositiveVisibility(View.GONE);
        setNegativeListener(v -> dismiss());
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth, which leaves the list
            // empty.
            if (adapter != null) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    devices.add(device);
                    // The address tells apart devices that share a name.
                    names.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            // A refused permission shows a short toast and then reaches the empty-list subtitle,
            // unless some devices were already added before the exception.
            Toast.makeText(ctx.getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        if (devices.isEmpty()) {
            setSubTitle(R.string.no_data);
        }
        ListView list = (ListView) getView();
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            onValid(devices.get(position));
        });
    }

    public abstract void onValid(BluetoothDevice device);
}
