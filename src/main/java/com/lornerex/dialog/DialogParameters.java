/*
 * Shows the terminal settings form, filled in from the PreferencesManager it was given. Valid
 * packs the three fields into one settings string through PreferencesManager.toPreferences and
 * hands that string to the listener, then closes. This dialog stores nothing itself: keeping the
 * string is the listener's job. Cancel only dismisses, so the listener is not called.
 */
package com.lornerex.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lornerex.R;
import com.lornerex.utility.PreferencesManager;

/**
 * The CCV terminal settings: its IP address and port, and whether the day is closed on the
 * terminal with the till's. Valid hands the settings string to the listener; an empty address
 * turns the terminal off.
 */
public class DialogParameters extends DialogFragment {
    private final Activity activity;
    private final PreferencesManager preferencesManager;
    private final DialogParametersInterface listener;

    public DialogParameters(Activity activity, PreferencesManager preferencesManager, DialogParametersInterface listener) {
        this.activity = activity;
        this.preferencesManager = preferencesManager;
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its window
        // itself.
        View view = inflater.inflate(R.layout.ccv_dialog_parameters, container, false);
        EditText ip = view.findViewById(R.id.address_ip);
        EditText port = view.findViewById(R.id.port);
        CompoundButton closeDay = view.findViewById(R.id.is_close_day_automatically);
        ip.setText(preferencesManager.getIp());
        port.setText(preferencesManager.getPort());
        closeDay.setChecked(preferencesManager.isCloseDayAutomatically());
        view.findViewById(R.id.button_annuler).setOnClickListener(v -> dismiss());
        // The fields are read when the button is clicked, so edits made after the dialog opened
        // are included. A blank IP makes toPreferences return "", and the listener receives that
        // empty string as it is.
        view.findViewById(R.id.button_valid).setOnClickListener(v -> {
            listener.onValid(PreferencesManager.toPreferences(ip.getText().toString(), port.getText().toString(),
                    closeDay.isChecked()));
            // Called after onValid returns, so the listener runs while the dialog is still added.
            dismiss();
        });
        return view;
    }
}
