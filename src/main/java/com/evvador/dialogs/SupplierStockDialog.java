/*
 * Collects the settings of a stock entry and passes them to onValid. The supplier spinner's
 * adapter wraps the suppliers list, which starts empty. GetSuppliersTask fills that list in place
 * and then notifies the adapter. OK does nothing until suppliers have arrived. After that it
 * dismisses the dialog and reports the type position, the chosen supplier and the reset box.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.asynctask.GetSuppliersTask;
import com.evvador.datas.clients.Client;

import java.util.ArrayList;

/**
 * Stock entry settings: the supplier it comes from (the account's suppliers), the kind of entry
 * (the stock type sent with it: 0 an input, 1 a new stock count) and whether the stock is reset
 * before it.
 */
public abstract class SupplierStockDialog extends MyDialog {

    /**
     * This is the adapter's own backing list. It is filled with addAll, so the adapter keeps
     * pointing at the same instance.
     */
    private final ArrayList<Client> suppliers = new ArrayList<>();

    public SupplierStockDialog(Activity ctx) {
        super(ctx, new LinearLayout(ctx));
        setTitle(R.string.stock_input);
        LinearLayout layout = (LinearLayout) getView();
        layout.setOrientation(LinearLayout.VERTICAL);

        Spinner supplierSpinner = new Spinner(ctx);
        ArrayAdapter<Client> supplierAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, suppliers);
        supplierSpinner.setAdapter(supplierAdapter);
        layout.addView(supplierSpinner);

        Spinner typeSpinner = new Spinner(ctx);
        // Position 0 is a stock input and position 1 a new stock count. onValid receives this
        // position as level.
        typeSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item,
                new String[]{ctx.getString(R.string.stock_input), ctx.getString(R.string.n_stock)}));
        layout.addView(typeSpinner);

        CheckBox reset = new CheckBox(ctx);
        reset.setText(R.string.stock_reset_confirmation);
        layout.addView(reset);

        new GetSuppliersTask(ctx) {
            @Override
            public void onSuccess(ArrayList<Client> list) {
                suppliers.addAll(list);
                supplierAdapter.notifyDataSetChanged();
            }
        }.execute();

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            // With no suppliers, the spinner has no valid selected position for suppliers.get
            // below, so the click is ignored and the dialog stays open.
            if (suppliers.isEmpty()) {
                return;
            }
            dismiss();
            // The dialog is dismissed first, then onValid receives the type position, the supplier
            // at the spinner's position and the checkbox state as reverse.
            onValid(typeSpinner.getSelectedItemPosition(), suppliers.get(supplierSpinner.getSelectedItemPosition()), reset.isChecked());
        });
    }

    public abstract void onValid(int level, Client supplier, boolean reverse);
}
