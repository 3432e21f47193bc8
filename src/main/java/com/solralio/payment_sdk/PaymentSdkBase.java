package com.solralio.payment_sdk;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.solralio.payment_sdk.scanner.barcode.zxing.ZxingScannerFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Java side of the payment SDK that PaymentSdk extends: the context the SDK runs in, the instance
 * id and the camera barcode scanner. mPsdk is the native SDK instance; it is only there where the
 * terminal's native payment library is loaded, which this build does not ship.
 */
public abstract class PaymentSdkBase {

    private static final String PERIPHERALS = "com.solralio.peripherals.";

    /** Application context of the last created SDK, weakly held. */
    protected static WeakReference<Context> sContext;

    protected PaymentSdkInterface mPsdk;

    protected final String mInstanceId;

    protected ScannerListener mScannerListener;

    protected PaymentSdkBase(Context context) {
        this(context, null);
    }

    protected PaymentSdkBase(Context context, String instanceId) {
        this.mInstanceId = instanceId;
    }

    /** The listener hears every scanner status, with the barcode once one is detected. */
    public void initScanListener(ScannerListener listener) {
        this.mScannerListener = listener;
    }

    /**
     * Shows the camera scanner over the activity given as ATTRIBUTE_DISPLAY_FEED_PARENT. Each
     * confirmed barcode is reported as STATUS_BARCODE_DETECTED with its ATTRIBUTE_BARCODE and
     * ATTRIBUTE_BARCODE_FORMAT; unless ATTRIBUTE_CONTINUOUS_SCAN is true, the scanner closes after
     * the first one.
     */
    public void startBarcodeScanner(Map<String, Object> params) {
        Object parent = params.get(PERIPHERALS + "ATTRIBUTE_DISPLAY_FEED_PARENT");
        if (!(parent instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) parent;
        boolean continuous = Boolean.TRUE.equals(params.get(PERIPHERALS + "ATTRIBUTE_CONTINUOUS_SCAN"));
        ZxingScannerFragment scanner = ZxingScannerFragment.newInstance();
        scanner.setOnBarcodeResult(result -> {
            activity.runOnUiThread(() -> {
                if (!continuous) {
                    activity.getSupportFragmentManager().beginTransaction().remove(scanner).commitAllowingStateLoss();
                }
                if (mScannerListener != null) {
                    Map<String, String> data = new HashMap<>();
                    data.put(PERIPHERALS + "ATTRIBUTE_BARCODE", result.getBarcode());
                    data.put(PERIPHERALS + "ATTRIBUTE_BARCODE_FORMAT", result.getSymbologyName());
                    mScannerListener.onStatus(PERIPHERALS + "STATUS_BARCODE_DETECTED", data);
                }
            });
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanner).commit();
    }
}
