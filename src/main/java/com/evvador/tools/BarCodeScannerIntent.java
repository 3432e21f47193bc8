package com.evvador.tools;

import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Reads the result of the camera barcode scan started by Tools.takePhoto. The callers check the
 * request code themselves (49374, or the one given to takePhoto).
 */
public class BarCodeScannerIntent {

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        return new IntentResult(IntentIntegrator.parseActivityResult(resultCode, intent).getContents(), resultCode);
    }
}
