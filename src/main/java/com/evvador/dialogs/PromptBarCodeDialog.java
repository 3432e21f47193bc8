package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.evvador.R;
import com.evvador.activities.MyCaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Asks a barcode: typed, read by a scanner into the field, or read with the camera (the neutral
 * button; the result comes back to the activity under the scanner's request code, which dismisses
 * this dialog). onOkClicked gets the code; scanMode tells that it was read rather than typed.
 */
public abstract class PromptBarCodeDialog extends PromptDialog {

    public PromptBarCodeDialog(Context ctx) {
        super(ctx, R.string.barcodes, "", InputType.TYPE_CLASS_TEXT, 0, null);
        if (ctx instanceof Activity) {
            setNeutralButton(R.string.scan, null);
            setNeutralVisibility(View.VISIBLE);
            setNeutralListener(v -> {
                IntentIntegrator integrator = new IntentIntegrator((Activity) ctx);
                integrator.setCaptureActivity(MyCaptureActivity.class);
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            });
        }
    }
}
