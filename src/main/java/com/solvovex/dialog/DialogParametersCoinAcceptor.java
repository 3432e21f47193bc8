/*
 * Shows an editable IP address and a two-entry model picker for a coin acceptor, prefilled from
 * the constructor arguments, and hands the chosen pair to the subclass through onValid. Cancel
 * dismisses the dialog, while the valid button only calls onValid and leaves any dismissing to the
 * subclass. The window is sized to a resource-defined share of the screen width once the views are
 * wired.
 */
package com.solvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvador.R;
import com.solvovex.utility.CoinAcceptorModel;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogParametersCoinAcceptor extends Dialog {

    protected final String TAG = "DialogParametersCoinAcceptor";
    private Spinner modelSpinner;
    private EditText ipAddress;
    private Button cancel;
    private Button valid;
    private Context context;
    /**
     * Called on every valid-button click with the field text as typed and the model currently
     * selected in the spinner, cast back from the adapter's items.
     */
    public abstract void onValid(String ip, CoinAcceptorModel model);

    public DialogParametersCoinAcceptor(Context context, String ip, CoinAcceptorModel model) {
        super(context);
        setContentView(R.layout.dialog_parameters_coin_acceptor);
        this.context = context;

        ipAddress = findViewById(R.id.ip_address);
        ipAddress.setText(ip);
        modelSpinner = findViewById(R.id.spinner_model);
        cancel = findViewById(R.id.cancel_button);
        cancel.setOnClickListener(view -> dismiss());
        valid = findViewById(R.id.valid_button);
        valid.setOnClickListener(view -> onValid(ipAddress.getText().toString(), (CoinAcceptorModel) modelSpinner.getSelectedItem()));

        // The spinner order is fixed here, and the selection index below depends on it.
        List<CoinAcceptorModel> datas = new ArrayList<>();
        datas.add(CoinAcceptorModel.GLORY_CI10);
        datas.add(CoinAcceptorModel.GLORY_CI5);
        modelSpinner.setAdapter(new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_dropdown_item, datas));
        // GLORY_CI10 selects index 0, and any other value, null included, selects GLORY_CI5 at
        // index 1.
        modelSpinner.setSelection((model == CoinAcceptorModel.GLORY_CI10) ? 0 : 1);

        setRatio();
    }

    /**
     * Width is the screen width times width_dialog_percent divided by 100, e.g. 1080 px at 80
     * gives 864 px. Height wraps the content, and the window is centred with the content behind it
     * dimmed by half.
     */
    private void setRatio() {
        Window window = getWindow();
        if (window == null)
            return;

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        WindowManager.LayoutParams params = window.getAttributes();
        float percent = (float) context.getResources().getInteger(R.integer.width_dialog_percent) / 100;
        params.width = (int) ((float) width * percent);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = (float) 0.5;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 5;
        window.setAttributes(params);
    }

}
