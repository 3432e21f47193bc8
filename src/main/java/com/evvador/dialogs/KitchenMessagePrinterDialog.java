/*
 * Lets the user choose which preparation printers receive a kitchen message for a note. The
 * constructor starts the print service, and its callback collects Prepare-type printers with
 * positive device ids, then lists their names as multiple-choice rows that start checked. With
 * zero or one printer, onOkClicked is called directly and the dialog is never shown. Otherwise, on
 * print, the checked rows are mapped back to printers by index and passed to onOkClicked.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public abstract class KitchenMessagePrinterDialog extends MyDialog {
    public static final String TAG = "KitchenMessagePrinterDialog";
    private final ListView listView;

    /**
     * Candidate printers in the same order as the list rows, so a row index selects the printer at
     * that index.
     */
    private final ArrayList<DevicePrinter> selectedPrinters;

    /**
     * Receives the chosen printers; its return value is not used here.
     */
    public abstract boolean onOkClicked(ArrayList<DevicePrinter> selectedPrinters);


    public KitchenMessagePrinterDialog(Context context, String noteIdentification) {
        super(context, new ListView(context));
        this.setTitle(noteIdentification);
        this.listView = (ListView) this.getView();
        this.selectedPrinters = new ArrayList<>();

        this.setNegativeButton(R.string.action_cancel, null);
        this.setPositiveButton(R.string.print, null);

        this.setNegativeListener(view -> dismiss());
        // Printing with no row checked does nothing and leaves the dialog open.
        this.setPositiveListener(v -> {
            Debug.d(TAG, "setPositiveButton() is called");

            ArrayList<DevicePrinter> chosen = new ArrayList<>();

            SparseBooleanArray checked = listView
                    .getCheckedItemPositions();
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                if (checked.get(i)) {
                    DevicePrinter printer = selectedPrinters.get(i);
                    chosen.add(printer);
                }
            }
            if (!chosen.isEmpty()) {
                onOkClicked(chosen);
                dismiss();
            }
        });


        PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> {
            try {
                if (printService.getPrinters() != null) {
                    for (DevicePrinter printer : printService.getPrinters()) {
                        if (printer.device.id > 0L && printer.device.isType(DeviceType.Prepare)) {
                            this.selectedPrinters.add(printer);
                        }
                    }
                }

                CharSequence[] list = new CharSequence[this.selectedPrinters.size()];
                for (int i = 0; i < this.selectedPrinters.size(); i++) {
                    list[i] = selectedPrinters.get(i).device.name;
                }
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, list));

                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                for (int i = 0; i < this.selectedPrinters.size(); i++)
                    listView.setItemChecked(i, true);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            // Reached even after an exception above, with whatever printers were collected, so
            // onOkClicked can receive an empty list.
            if (this.selectedPrinters.size() <= 1)
                onOkClicked(this.selectedPrinters);
            else
                this.show();
        });


    }
}
