package com.evvador.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Camera barcode capture handed to the scan integrator by the payment screens
 * (integrator.setCaptureActivity(MyCaptureActivity.class)); the result comes back through
 * BarCodeScannerIntent.parseActivityResult.
 */
public class MyCaptureActivity extends CaptureActivity {
}
