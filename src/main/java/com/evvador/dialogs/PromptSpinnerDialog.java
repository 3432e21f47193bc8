package com.evvador.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvador.datas.FormulaProduct;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.utility.Debug;

import java.util.List;

/**
 * Asks the supplement price of a product of a section and the VAT code of that supplement. On a
 * valid price both are set on the product, then onOkClicked is called and the dialog closes; a
 * price that does not parse keeps the dialog open.
 */
public abstract class PromptSpinnerDialog extends MyDialog {

    public PromptSpinnerDialog(Context ctx, int title, FormulaProduct product, int inputType, int decimals, List<TaxGrouping> taxGroupings) {
        super(ctx, new LinearLayout(ctx));
        setTitle(title);
        LinearLayout layout = (LinearLayout) getView();
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText editText = new EditText(ctx);
        editText.setInputType(inputType);
        editText.setText(String.format(java.util.Locale.US, "%." + decimals + "f", product.getPoints()));
        editText.selectAll();
        layout.addView(editText);

        Spinner spinner = new Spinner(ctx);
        spinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, taxGroupings));
        for (int i = 0; i < taxGroupings.size(); i++) {
            if (product.getVatGroup() != null && taxGroupings.get(i).getId() == product.getVatGroup().getId())
                spinner.setSelection(i);
        }
        layout.addView(spinner);

        setPositiveListener(view -> {
            try {
                product.setPrice(Float.parseFloat(editText.getText().toString().replace(',', '.')));
            } catch (NumberFormatException e) {
                Debug.e("PromptSpinnerDialog", "NumberFormatException " + e.getMessage());
                return;
            }
            product.setVatGroup((TaxGrouping) spinner.getSelectedItem());
            onOkClicked();
            dismiss();
        });
        setNegativeListener(view -> dismiss());
    }

    public abstract void onOkClicked();
}
