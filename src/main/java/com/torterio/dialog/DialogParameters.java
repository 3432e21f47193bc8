/*
 * Shows a dialog where the user enters the terminal IP address, port and model, then reports them
 * through CallbackDialogParameters. newInstance sets the layout and gravity in the arguments
 * bundle, and the setters store prefill values that onViewCreated copies into the views. The valid
 * button reads the trimmed fields, requires both to be non-empty, closes the dialog and reports
 * the values. The reset button clears the fields, closes the dialog and reports three empty
 * strings.
 */
package com.torterio.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.torterio.Controller;
import com.torterio.utility.ConcertModel;
import com.evvador.dialogs.MyDialogFragment;

import java.util.List;

public class DialogParameters extends MyDialogFragment {

    private final String TAG = "DialogParameters";

    /**
     * Built once from Controller.getModels() so the spinner lists the same models the controller
     * knows; it is null only in the no-argument constructor.
     */
    private final ArrayAdapter<ConcertModel> spinnerAdapter;
    private EditText addressIp;
    private TextView ipPortMissing;
    private EditText port;
    private Spinner concertModel;
    private final CallbackDialogParameters callbackDialogParameters;

    /**
     * Prefill values for the two text fields, and after a valid click the trimmed text that was
     * reported.
     */
    private String ipString = "";
    private String portString = "";
    /**
     * Preselected in the spinner; INGENICO is used when no name, or an empty one, is given.
     */
    private ConcertModel modelTpeChoosed = ConcertModel.INGENICO;

    public interface CallbackDialogParameters {
        /**
         * Receives the trimmed IP and port with the model name, or three empty strings after
         * reset.
         */
        void onValid(String ipAddress, String port, String modelTpe);
    }

    public static DialogParameters newInstance(Context context, CallbackDialogParameters callback) {
        DialogParameters dialogParameters = new DialogParameters(context, callback);
        Bundle args = new Bundle();
        // MyDialogFragment reads these two argument keys to choose the layout and its position.
        args.putInt("layout", R.layout.dialog_parameters);
        args.putInt("gravity", Gravity.TOP);
        dialogParameters.setArguments(args);
        return dialogParameters;
    }

    private DialogParameters(Context context, final CallbackDialogParameters callback) {
        final List<ConcertModel> modelList = Controller.getModels();
        this.callbackDialogParameters = callback;
        this.spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, modelList);
    }

    /**
     * Used only when the system rebuilds the dialog, which then closes (see onViewCreated): the
     * caller's callback is not kept.
     */
    public DialogParameters() {
        spinnerAdapter = null;
        callbackDialogParameters = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt by the system, it has no callback to hand the settings to: it closes before
        // anything is shown or saved.
        if (callbackDialogParameters == null) {
            dismiss();
            return;
        }
        setTitle(R.string.concert_protocol);
        setNeutralVisibility(View.GONE);
        setCancelable(true);

        ipPortMissing = view.findViewById(R.id.ip_port_missing);
        // Hidden at each display and shown only after a failed validation.
        ipPortMissing.setVisibility(View.GONE);

        addressIp = view.findViewById(R.id.address_ip);
        addressIp.setText(ipString);

        concertModel = view.findViewById(R.id.concert_model);
        concertModel.setAdapter(spinnerAdapter);
        // ArrayAdapter.getPosition gives -1 when the stored model is not in the list from
        // Controller.getModels().
        concertModel.setSelection(spinnerAdapter.getPosition(modelTpeChoosed));

        port = view.findViewById(R.id.port);
        port.setText(portString);

        setNegativeVisibility(View.VISIBLE);
        setNegativeButton(R.string.concert_reset);
        // Reset closes the dialog at once and reports empty settings, rather than just clearing
        // the fields.
        setNegativeListener(DialogParameters.this::reset);

        setPositiveVisibility(View.VISIBLE);
        setPositiveButton(R.string.valid);
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getIpAndPort()) {
                    // The dialog is closed before the callback runs, so the callback may open
                    // another dialog.
                    DialogParameters.super.dismiss();
                    // The spinner choice at validation time wins over any model set through
                    // setModelTpeChoosed.
                    modelTpeChoosed = (ConcertModel) concertModel.getSelectedItem();
                    callbackDialogParameters.onValid(ipString, portString, modelTpeChoosed.getName());
                } else {
                    showTextViewError();
                }
            }
        });
    }

    public void reset(final View view) {
        addressIp.setText("");
        port.setText("");
        super.dismiss();
        // All three values are empty, so the caller gets no IP, port or model.
        callbackDialogParameters.onValid("", "", "");
    }

    /**
     * Call before the view is created; null and empty input are both stored as "".
     */
    public void setFieldIp(final String ip) {
        if(ip == null || ip.isEmpty()) {
            this.ipString = "";
        } else {
            this.ipString = ip;
        }
    }

    public void setFieldPort(final String port) {
        if(port == null || port.isEmpty()) {
            this.portString = "";
        } else {
            this.portString = port;
        }
    }

    /**
     * A null or empty name falls back to INGENICO; other names go through ConcertModel.fromString.
     */
    public void setModelTpeChoosed(final String concertModelName) {
        if(concertModelName == null || concertModelName.isEmpty()) {
            this.modelTpeChoosed = ConcertModel.INGENICO;
        } else {
            this.modelTpeChoosed = ConcertModel.fromString(concertModelName);
        }
    }

    /**
     *
     * @return boolean true OK false KO
     */
    private boolean getIpAndPort() {
        this.ipString = addressIp.getText().toString().trim();
        this.portString = port.getText().toString().trim();

        if(ipString == null || ipString.isEmpty() || portString == null || portString.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    private void showTextViewError() {
        ipPortMissing.setVisibility(View.VISIBLE);
    }
}
