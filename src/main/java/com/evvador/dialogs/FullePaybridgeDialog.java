/*
 * Shows a form prefilled from local preferences: a text field for the terminal address, a number
 * field for the port that shows "7070" when none is saved, and a print checkbox. The positive
 * button writes all three values back, trimmed, and closes the dialog; the negative button closes
 * it without saving. None of the fields is validated, so a malformed address or port is stored
 * exactly as typed.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Settings of the PayBridge terminal: its IP address and port, and whether it also prints the
 * receipts. An address turns the terminal on; an empty one turns it off.
 */
public class FullePaybridgeDialog extends MyDialog {

    public FullePaybridgeDialog(Context ctx) {
        super(ctx, new LinearLayout(ctx));
        setTitle("PayBridge");
        LinearLayout layout = (LinearLayout) getView();
        layout.setOrientation(LinearLayout.VERTICAL);
        LocalPreferenceManager preferences = LocalPreferenceManager.getInstance(ctx);

        // The empty default makes a fresh install show a blank address.
        TextInputEditText ip = field(layout, R.string.device_ip_address, preferences.getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, ""), InputType.TYPE_CLASS_TEXT);
        // The port is kept as a string, not a number, so whatever is typed is saved unchanged
        // apart from trimming.
        TextInputEditText port = field(layout, R.string.port, preferences.getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PORT, "7070"), InputType.TYPE_CLASS_NUMBER);
        CheckBox print = new CheckBox(ctx);
        print.setText(R.string.print);
        print.setChecked(preferences.getBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, false));
        layout.addView(print);

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            // Trimming means a field holding only spaces is saved as empty.
            preferences.putString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, ip.getText().toString().trim());
            preferences.putString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PORT, port.getText().toString().trim());
            preferences.putBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, print.isChecked());
            dismiss();
        });
    }

    /**
     * Builds a hinted field, appends it to layout in call order so the form reads top to bottom,
     * and returns the input so the listener can read it on save.
     */
    private static TextInputEditText field(LinearLayout layout, int hint, String value, int inputType) {
        TextInputLayout inputLayout = new TextInputLayout(layout.getContext());
        inputLayout.setHint(layout.getContext().getString(hint));
        TextInputEditText input = new TextInputEditText(inputLayout.getContext());
        input.setInputType(inputType);
        input.setText(value);
        inputLayout.addView(input);
        layout.addView(inputLayout);
        return input;
    }
}
