// Stand-in for the card payment SDK's process lifecycle observer (com.zalsavel.payments.android),
// not served: the stand-in SDK keeps no session to start or stop.
package com.zalsavel.payments.android.ui;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.zalsavel.payments.android.sdk.ZalsaVelSDK;

public class SdkLifecycle implements DefaultLifecycleObserver {
    private final ZalsaVelSDK sdk;

    public SdkLifecycle(ZalsaVelSDK sdk) {
        this.sdk = sdk;
    }
}
