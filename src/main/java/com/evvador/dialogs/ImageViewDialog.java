package com.evvador.dialogs;

import android.app.Activity;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelin.VivaWalletDialogParameters;
import com.evvador.R;

/**
 * The card terminal of the phone (Viva Wallet) shown large, with its settings (tips) behind the
 * settings button.
 */
public class ImageViewDialog extends MyDialog {

    public ImageViewDialog(Activity activity) {
        super(activity, new ImageView(activity), R.string.settings, R.string.back, R.string.action_cancel);
        ImageView image = (ImageView) getView();
        image.setImageResource(R.drawable.ic_pm_credit_card);
        image.setAdjustViewBounds(true);
        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            dismiss();
            new VivaWalletDialogParameters(activity).show(((AppCompatActivity) activity).getSupportFragmentManager(), "VivaWalletDialogParameters");
        });
    }
}
