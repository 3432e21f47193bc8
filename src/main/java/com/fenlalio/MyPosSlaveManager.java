/*
 * Runs card payments and refunds on a myPOS terminal through the myPOS SDK, one transaction at a
 * time. pay and refund store their parameters in the singleton, then either ask for
 * BLUETOOTH_CONNECT or send at once. onRequestPermissionsResult sends a transaction that was
 * waiting for the permission. handleResult closes the progress dialog and passes the SDK's answer
 * to MyPosPayment along with the stored parameters.
 */
package com.fenlalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvador.dialogs.ProgressDialog;
import com.evvador.manager.RequestCodeManager;
import com.fenlalio.smartsdk.MyPOSAPI;
import com.fenlalio.smartsdk.MyPOSPayment;
import com.fenlalio.smartsdk.MyPOSRefund;
import com.velrelin.PaymentParams;
import com.velrelin.RunnableArg;
import com.velrelin.mypos.MyPosPayment;

import java.util.UUID;

/**
 * Card payments on a myPOS terminal driven as a slave over Bluetooth: one transaction at a time,
 * started once the Bluetooth permission is granted, its answer coming back through handleResult.
 */
public class MyPosSlaveManager {

    /**
     * Every caller shares this instance, so a second start before handleResult replaces the stored
     * transaction.
     */
    private static MyPosSlaveManager mInstance;

    private PaymentParams paymentParams;
    private ProgressDialog progressDialog;
    private boolean refund;
    private boolean waitingForPermission;

    public static MyPosSlaveManager getInstance() {
        if (mInstance == null) {
            mInstance = new MyPosSlaveManager();
        }
        return mInstance;
    }

    public void pay(Activity activity, PaymentParams paymentParams, ProgressDialog progressDialog) {
        start(activity, paymentParams, progressDialog, false);
    }

    public void refund(Activity activity, PaymentParams paymentParams, ProgressDialog progressDialog) {
        start(activity, paymentParams, progressDialog, true);
    }

    private void start(Activity activity, PaymentParams paymentParams, ProgressDialog progressDialog, boolean refund) {
        // Stored before the permission check because send may run later, from
        // onRequestPermissionsResult, which receives only the activity.
        this.paymentParams = paymentParams;
        this.progressDialog = progressDialog;
        this.refund = refund;
        // BLUETOOTH_CONNECT is a runtime permission from Android 12 (API S) onwards; on earlier
        // versions the call goes straight to send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            waitingForPermission = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, RequestCodeManager.MY_PERMISSIONS_REQUEST_BLUETOOTH);
            return;
        }
        send(activity);
    }

    private void send(Activity activity) {
        progressDialog.show();
        MyPosPayment myPosPayment = new MyPosPayment(activity);
        if (refund) {
            MyPOSAPI.openRefundActivity(activity, MyPOSRefund.builder()
                    .refundAmount(Math.abs(paymentParams.getAmount()))
                    .currency(myPosPayment.getCurrency())
                    .foreignTransactionId(UUID.randomUUID().toString())
                    .build(), RequestCodeManager.REFUND_WITH_MYPOS_SLAVE_INTENT_CODE);
        } else {
            MyPOSPayment.Builder builder = MyPOSPayment.builder()
                    .productAmount(paymentParams.getAmount())
                    .currency(myPosPayment.getCurrency())
                    .foreignTransactionId(UUID.randomUUID().toString());
            // Tip settings are added only for a positive tip; with a tip of zero, no tip settings
            // are sent at all.
            if (paymentParams.getTips() > 0) {
                builder.tippingModeEnabled(true).tipAmount(paymentParams.getTips());
            }
            MyPOSAPI.openPaymentActivity(activity, builder.build(), RequestCodeManager.PAY_WITH_MYPOS_SLAVE_INTENT_CODE);
        }
    }

    /**
     * Starts the transaction that waited for the Bluetooth permission, once it is granted.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode) {
        // Thanks to the flag, a result with this request code starts a transaction only if start
        // asked for the permission.
        if (requestCode == RequestCodeManager.MY_PERMISSIONS_REQUEST_BLUETOOTH && waitingForPermission) {
            waitingForPermission = false;
            // If the permission was refused, nothing is sent and the progress dialog, never shown,
            // stays closed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                send(activity);
            }
        }
    }

    public void handleResult(Activity activity, int resultCode, Intent data, RunnableArg runnable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Uses the paymentParams and refund flag left by the last start, so the result must belong
        // to that transaction.
        new MyPosPayment(activity).handleResult(data, resultCode, paymentParams, runnable, activity, refund, false);
    }
}
