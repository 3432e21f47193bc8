// Stand-in for the payment terminal SDK's entry (com.fenlalio.smartsdk), not served. The terminal
// is a device: requests start its payment app by intent for a result, which that app (or a test)
// answers; without the terminal no terminal information comes (the listener gets null).
package com.fenlalio.smartsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MyPOSAPI {
    public static final String PACKAGE = "com.fenlalio";

    private MyPOSAPI() {
    }

    public static void open(Activity activity, String action, TerminalRequest request, int requestCode) {
        Intent intent = new Intent(PACKAGE + ".action." + action).setPackage(PACKAGE).putExtras(request.extras);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        open(activity, "PAYMENT", payment, requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        open(activity, "REFUND", refund, requestCode);
    }

    public static void openVoidActivity(Activity activity, MyPOSVoid voidRequest, int requestCode, boolean skipConfirmation) {
        voidRequest.extras.putBoolean("skip_confirmation", skipConfirmation);
        open(activity, "VOID", voidRequest, requestCode);
    }

    public static void openTwintPaymentActivity(Activity activity, float amount, Currency currency, int requestCode) {
        MyPOSPayment payment = MyPOSPayment.builder().productAmount(amount).currency(currency).build();
        open(activity, "TWINT_PAYMENT", payment, requestCode);
    }

    public static void registerPOSInfo(Context context, POSInfo.OnPOSInfoListener listener) {
        listener.onReceive(null);
    }

    public static void sendExplicitBroadcast(Context context, Intent intent) {
        context.sendBroadcast(new Intent(intent).setPackage(PACKAGE));
    }
}
