/*
 * Shows the change or overpayment left by a payment Movement: an icon chosen by payment mean, the
 * mean's name, and the absolute amount followed by the merchant currency symbol. When the caller
 * asks for it and local preferences allow it, the cash drawer is opened through the print service
 * while the dialog is being built. The standard dialog buttons are hidden, and the layout's own
 * valid button calls the subclass's onValid.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.concurrent.Callable;

public abstract class OverPaymentDialog extends MyDialog {
    public static final String TAG = "OverPaymentDialog";

    protected Activity activity;
    private final Button printButton;
    private final Button validButton;

    public Callable<Void> callable;

    public OverPaymentDialog(Activity activity, Movement movement, boolean withOpenDrawer) {
        super(activity, View.inflate(activity, R.layout.asset_dialog, null), Gravity.CENTER_VERTICAL);
        Debug.d(TAG, "OverPaymentDialog is called");
        // The base dialog buttons are hidden because the layout's validButton replaces them.
        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);

        this.activity = activity;

        printButton = getView().findViewById(R.id.printButton);
        validButton = getView().findViewById(R.id.validButton);

        printButton.setVisibility(View.GONE); // set gone

        ImageView iconMoneyImageview = getView().findViewById(R.id.iconMoneyImageview);
        ImageView iconAssetImageview = getView().findViewById(R.id.iconAssetImageview);
        ImageView iconOverImageview = getView().findViewById(R.id.iconOverImageview);

        // Pick the icon matching the payment mean
        if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY) {
            // Money and cashback share the money icon, asset has its own, and any other payment
            // mean id falls back to the overpayment icon.
            iconMoneyImageview.setVisibility(View.VISIBLE);
        } else if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
            iconMoneyImageview.setVisibility(View.VISIBLE);
        } else if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET) {
            iconAssetImageview.setVisibility(View.VISIBLE);
        } else {
            iconOverImageview.setVisibility(View.VISIBLE);
        }

        // All three conditions must hold: the caller's flag, the autoCashDrawer preference (false
        // when unset), and a payment mean that can trigger the drawer. The drawer opens at
        // construction, before show is called.
        if(withOpenDrawer && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.autoCashDrawer, false) && movement.getPaymentMean().canTriggerCashDrawer()){
            PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService ->
                    printService.cashDrawerAutomatic());
        }

        TextView overPmTextView = getView().findViewById(R.id.overPmTextView);
        overPmTextView.setText(movement.getPaymentMean().getName());

        TextView changeTextView = getView().findViewById(R.id.changeTextView);
        // Math.abs drops the sign, so an amount of -3.5 is displayed from 3.5, rounded by
        // Tools.roundDecimals, with the currency symbol appended.
        changeTextView.setText(Tools.roundDecimals(activity, Math.abs(movement.getAmount())) +
                MerchantAccount.Companion.getInstance().currency.getSymbol());

        // Because the default buttons are hidden, this listener is the only path to onValid.
        validButton.setOnClickListener(v -> onValid());
    }

    @Override
    public void show() {
        Debug.d(TAG, "show() is called");
        super.show();
    }

    public abstract void onValid();
}
