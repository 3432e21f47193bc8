// Stand-in for the card payment SDK's entry (com.zalsavel.payments.android), not served.
package com.zalsavel.payments.android.sdk;

import android.content.Context;

import com.zalsavel.payments.android.payment.refunds.RefundsManager;

public class ZalsaVelSDK {
    public static final ZalsaVelSDK Instance = new ZalsaVelSDK();
    public static final ZalsaVelSDK INSTANCE = Instance;
    public static final User user = new User();

    private final RefundsManager refundsManager = new RefundsManager();

    /** The stand-in has no service to register the client with. */
    public void init(Context context, String clientId, String callbackUrl, boolean useSandbox) {
    }

    public RefundsManager getRefundsManager() {
        return refundsManager;
    }
}
