package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.datas.Orderable;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Asks the price (and the quantity) of a product sold at a free price. onValid gets the prices
 * entered; the subclass adds the lines and dismisses.
 */
public abstract class AskPriceDialog extends MyDialog {

    /** One price entered, with the quantity sold at that price. */
    public static class Detail {
        public final float price;
        public final int quantity;

        public Detail(float price, int quantity) {
            this.price = price;
            this.quantity = quantity;
        }
    }

    public AskPriceDialog(Context ctx, Orderable orderable) {
        super(ctx, View.inflate(ctx, R.layout.prompt_double_dialog, null));
        setTitle(orderable.getShortName());
        EditText price = getView().findViewById(R.id.editText1);
        EditText quantity = getView().findViewById(R.id.editText2);
        ((TextInputLayout) getView().findViewById(R.id.editTextInputLayout1)).setHint(ctx.getString(R.string.price));
        ((TextInputLayout) getView().findViewById(R.id.editTextInputLayout2)).setHint(ctx.getString(R.string.quantity));
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        quantity.setText("1");
        price.requestFocus();

        setPositiveListener(v -> {
            ArrayList<Detail> details = new ArrayList<>();
            try {
                float p = Float.parseFloat(price.getText().toString().trim().replace(',', '.'));
                int q = Integer.parseInt(quantity.getText().toString().trim());
                // A zero quantity or a price past the till's range is refused; the entry stays.
                if (q == 0 || !(Math.abs(p) <= 100000000)) throw new NumberFormatException();
                details.add(new Detail(p, q));
            } catch (NumberFormatException e) {
                price.setError(ctx.getString(R.string.error_entry));
                return;
            }
            onValid(details);
        });
        setNegativeListener(v -> dismiss());
    }

    public abstract void onValid(ArrayList<Detail> details);
}
