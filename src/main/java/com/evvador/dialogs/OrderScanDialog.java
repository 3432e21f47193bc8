/*
 * Lists the scan records of an order, one row per OrderScan, with each row built from its date,
 * point-of-sale name and optional comment joined by newlines. Only the negative button is shown,
 * and it closes the dialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.datas.OrderScan;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

/**
 * Display all order scan
 */
public class OrderScanDialog extends MyDialog {
    public static final String TAG = "OrderScanDialog";
    protected final Activity activity;
    private final ListView listViewLevels;

    public OrderScanDialog(final Activity context, ArrayList<OrderScan> list) {
        super(context, View.inflate(context, R.layout.dialog_order, null));
        this.activity = context;

        listViewLevels = getView().findViewById(R.id.listViewLevels);

        try {
            ArrayList<String> ingredientArrayList = new ArrayList<>();

            for(int x = 0; x < list.size(); x++) {
                OrderScan itemInfo = list.get(x);

                // A row holds two or three lines: the date and the point-of-sale name, plus the
                // comment only when it is not empty.
                ArrayList<String> scanLines = new ArrayList<>();
                scanLines.add(itemInfo.getDate());
                scanLines.add(itemInfo.getNamePos());

                if(!itemInfo.getComment().isEmpty()) {
                    scanLines.add(itemInfo.getComment());
                }

                ingredientArrayList.add(Tools.implode("\n", scanLines));

                // A new adapter over the growing list is set on each pass, so the last pass shows
                // every row; with an empty list no adapter is set and the list stays blank.
                listViewLevels.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, ingredientArrayList));
            }
        } catch (Exception e) {
            // An exception on one record ends the loop; rows already added stay in the list.
            Debug.e(TAG, "Exception " + e.getMessage());
        }


        setPositiveVisibility(View.GONE);
        setNegativeListener(v -> dismiss());
    }

}
