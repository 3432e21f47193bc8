package com.solralio.payment_sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Java side of the payment SDK that PaymentSdk extends: the context the SDK runs in, the instance
 * id and the scanner listener. mPsdk is the native SDK instance; it is only there where the
 * terminal's native payment library is loaded, which this build does not ship.
 */
public abstract class PaymentSdkBase {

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
}
