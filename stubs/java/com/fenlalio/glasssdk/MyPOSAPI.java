// Stand-in for the glass terminal SDK's entry (com.fenlalio.glasssdk), not served. The terminal is
// a device: a payment starts its app by intent for a result, which that app (or a test) answers;
// without the terminal no terminal information comes (the listener gets null).
package com.fenlalio.glasssdk;

import android.app.Activity;
import android.content.Context;

import com.fenlalio.smartsdk.POSInfo;

public class MyPOSAPI {
    private MyPOSAPI() {
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        com.fenlalio.smartsdk.MyPOSAPI.open(activity, "PAYMENT", payment, requestCode);
    }

    public static void registerPOSInfo(Context context, POSInfo.OnPOSInfoListener listener) {
        listener.onReceive(null);
    }
}
