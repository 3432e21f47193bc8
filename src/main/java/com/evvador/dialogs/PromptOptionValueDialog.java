/*
 * Inflates a two-field layout, relabels the fields as name and price, and starts the price at "0".
 * The positive button parses the price; if that fails it marks the field and stays open, otherwise
 * it passes both values to onOkClicked.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.evvador.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks a value of a product option (its name) and the price it adds. onOkClicked returns true to
 * close the dialog.
 */
public abstract class PromptOptionValueDialog extends MyDialog {

    public PromptOptionValueDialog(Context ctx, int title) {
        super(ctx, View.inflate(ctx, R.layout.prompt_double_dialog, null));
        setTitle(title);
        EditText name = getView().findViewById(R.id.editText1);
        EditText price = getView().findViewById(R.id.editText2);
        ((TextInputLayout) getView().findViewById(R.id.editTextInputLayout1)).setHint(ctx.getString(R.string.name));
        ((TextInputLayout) getView().findViewById(R.id.editTextInputLayout2)).setHint(ctx.getString(R.string.price));
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        // The price field takes a sign and decimals, so negative prices are accepted.
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        price.setText("0");
        name.requestFocus();
        setPositiveListener(v -> {
            float value;
            try {
                // A comma is read as the decimal point: "1,50" becomes "1.50", which is 1.5f; an
                // empty field throws and gets the error mark.
                value = Float.parseFloat(price.getText().toString().trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                price.setError(ctx.getString(R.string.error_entry));
                return;
            }
            // The name is neither trimmed nor checked, so an empty name reaches the subclass as
            // is.
            if (onOkClicked(name.getText().toString(), value)) dismiss();
        });
        setNegativeListener(v -> dismiss());
    }

    public abstract boolean onOkClicked(String name, float price);
}
