/*
 * Lets the user choose a paired Bluetooth payment terminal and whether it also prints tickets,
 * then stores or deletes the matching device record. load runs in the constructor and fills the
 * spinner with a placeholder followed by the paired devices, preselecting the one the terminal
 * manager already uses. remoteDevices keeps those devices in the same order as the spinner. The
 * confirm button calls save, which maps the spinner position back to a device and writes it to the
 * printer table.
 */
package com.evvador.dialogs.ingenico;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.dialogs.MyDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.DeviceModel;
import com.evvador.printing.DeviceType;
import com.evvador.printing.model.MyPrinter;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class IngenicoTPEDialog extends MyDialog {

    public static final String TAG = "IngenicoTPEDialog";
    protected CheckBox ingenicoCheckBox;
    protected Spinner ingenicoSpinner;
    protected ArrayAdapter<String> ingenicoAdapter ;
    /**
     * Stored record id, 0 until setIngenicoDevice is called; save removes a record only when it is
     * positive. Because load runs inside the constructor, it always sees 0 here.
     */
    protected long idCurrent = 0;
    protected MyPrinter ingenico;
    protected Activity activity ;
    /**
     * Matches the spinner entries shifted by one: spinner position i holds remoteDevices.get(i -
     * 1).
     */
    protected Vector<BluetoothDevice> remoteDevices;

    public IngenicoTPEDialog(Activity activity ) {
        super(activity, View.inflate(activity, R.layout.dialog_ingenico_tpe, null), R.string.valid, R.string.back, R.string.back);

        // Titre
        setTitle(activity.getString(R.string.payment_terminal));
        this.activity =activity;
        remoteDevices =new Vector<BluetoothDevice>();

        ingenicoCheckBox = getView().findViewById(R.id.ingenicoCheckBox);
        ingenicoSpinner = getView().findViewById(R.id.ingenicoSpinner);


        setNegativeListener(view -> dismiss());
        setPositiveListener(view -> {
            save();
            dismiss();
        });

        load();

    }

    private void save(){

        ArrayList<String> usage =new ArrayList<>();
        usage.add(DeviceType.Ingenico.toString());
        // Usage always includes the terminal role, and the checkbox adds the ticket-printing role.
        if (ingenicoCheckBox.isChecked()) usage.add(DeviceType.Ticket.toString());

        int i = ingenicoSpinner.getSelectedItemPosition();
        // Position 0 is the placeholder, meaning no terminal: an existing record is deleted and
        // the manager's device is cleared.
        if (i==0){
            if (idCurrent>0){
                MyApplication.getInstance().getDatabase().printerHelper.remove(idCurrent);
                MyApplication.getInstance().getIngenicoManager().setDevice(null);
            }
        }else {

            // With paired devices A and B, choosing B (position 2) stores remoteDevices.get(1),
            // which is B's address, under idCurrent.
            ingenico =new MyPrinter(idCurrent, "Ingenico", ConnectionMode.Bluetooth.toString() , usage, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), remoteDevices.get(i-1).getAddress(), 80, MyPrinter.DEFAULT_BAUDRATE, true, false, MyPrinter.DEFAULT_NO_ENCODE);
            ingenico.model = DeviceModel.Default_ESCPOS.toString();
            MyApplication.getInstance().getDatabase().printerHelper.insert(ingenico);

            LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
        }
    }

    private void load(){

        ArrayList<String> usage =new ArrayList<>();
        usage.add(DeviceType.Ingenico.toString());

        ingenicoAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item);
        // The placeholder takes position 0 so that no device is chosen by default.
        ingenicoAdapter.add(activity.getString(R.string.select_payment_terminal));

        Set<BluetoothDevice> paired = MyApplication.getInstance().getIngenicoManager().getDevices();


        // j stays -1 when nothing is paired or no paired device matches the manager's current
        // address, which leaves the placeholder selected.
        int j=-1;
        if (null!=paired){
            // Starts at 1 because position 0 is the placeholder.
            int i=1;
            for (BluetoothDevice bt: paired) {

                remoteDevices.add(bt);
                ingenicoAdapter.add(bt.getName() + " - " + bt.getAddress());

                if (MyApplication.getInstance().getIngenicoManager().getDevice()!=null && MyApplication.getInstance().getIngenicoManager().getDevice().address.equals(bt.getAddress())) {
                    j = i;
                    ingenico = new MyPrinter(idCurrent, "Ingenico", ConnectionMode.Bluetooth.toString(), usage, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), MyApplication.getInstance().getIngenicoManager().getDevice().address, 60, MyPrinter.DEFAULT_BAUDRATE, true, false, MyPrinter.DEFAULT_NO_ENCODE);

                    // The checkbox shows whether the current device already has the ticket role.
                    ingenicoCheckBox.setChecked( MyApplication.getInstance().getIngenicoManager().getDevice().isType(DeviceType.Ticket) );
                }
                i++;
            }
        }

        ingenicoSpinner.setAdapter(ingenicoAdapter);

        if(j >= 0) {
            ingenicoSpinner.setSelection(j);
        }

    }

    /**
     * Called after construction, so it changes the id used by save but not the MyPrinter built
     * during load.
     */
    public void setIngenicoDevice(MyPrinter device) {
        this.idCurrent = device.getId();
        this.ingenico= device;

    }

    public MyPrinter getIngenicoDevice() {
        return ingenico;
    }

}
