/*
 * Runs a card payment or refund on a networked payment terminal through a transaction dialog and
 * turns the outcome into app records. execute reads the terminal address and options from the
 * application, converts the amount plus tips, and shows DialogTransaction. On success its callback
 * records a Movement and a CBReceipt and gives the caller a PaymentResult. On cancel it shows a
 * toast, and on error it opens a dialog whose confirmation disables the terminal preference and
 * traces that change. The activatePaymentTerminal preference is shared across these paths: success
 * and cancel set it true, while the confirmed error path sets it false.
 */
package com.velrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.torterio.dialog.DialogErrorConcert;
import com.torterio.dialog.DialogTransaction;
import com.torterio.utility.ConcertModel;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.beltelin.VivaWalletActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ConcertPaymentManager {

    /**
     * activity must be a MyAppCompatActivity, because both dialogs are shown through its support
     * FragmentManager via a cast. Only a successful payment reaches runnableArg.
     */
    public void execute(Activity activity, PaymentParams paymentParams, RunnableArg runnableArg) {
        // The array is read by position: 0 is the address, 1 the port and 2 the terminal model,
        // followed by three boolean flags for SMS, mail and automatic ticket handling. It must
        // therefore hold at least six entries.
        String[] data = MyApplication.getInstance().protcolConcertGetIpPort();
        String ip = data[0];
        String port = data[1];
        ConcertModel type = ConcertModel.fromString(data[2]);
        boolean gestionSms = Boolean.parseBoolean(data[3]);
        boolean gestionMail = Boolean.parseBoolean(data[4]);
        boolean gestionAutomaticTicket = Boolean.parseBoolean(data[5]);

        DialogTransaction.CallbackDialogTransaction callbackDialogTransaction = new DialogTransaction.CallbackDialogTransaction() {
            @Override
            public void payment(float amount, String transactionNumber, String ticketCard) {
                // Each callback first brings the activity back to the front on the device model
                // checked in solralioToFront; on any other device this call does nothing.
                solralioToFront(activity);

                // The terminal reports the charged total, which includes tips, so tips are
                // subtracted from the movement amount and stored separately through setTips. For
                // example, a reported 12.0 with 2.0 tips gives 10.0. The second argument is -1
                // when the requested amount was negative (a refund) and 1 otherwise.
                Movement movement = new Movement(1, paymentParams.getAmount() < 0 ? -1 : 1, paymentParams.getPaymentMean(),
                        amount - paymentParams.getTips(), Tools.now(), paymentParams.getServiceDate(), "protocol concert",
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                movement.setTips(paymentParams.getTips());

                CBReceipt cbReceipt = new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), movement.getSum(),
                        ticketCard == null ? "" : ticketCard, "", "", CreditCardPaymentManager.CBReceiptType.CONCERT_SUCCESS,
                        paymentParams.getTips(), "");
                // A null card ticket is stored as an empty string, and gestionAutomaticTicket from
                // the configuration array is passed through to the insert.
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(cbReceipt, gestionAutomaticTicket);

                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
                PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
                paymentResult.getMovements().add(movement);
                runnableArg.success(paymentResult);
            }

            @Override
            public void cancel() {
                solralioToFront(activity);
                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
                Toast.makeText(activity.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(int id, String error) {
                solralioToFront(activity);

                DialogErrorConcert.Companion.CallbackDialogErrorConcert callback = new DialogErrorConcert.Companion.CallbackDialogErrorConcert() {
                    @Override
                    public void onValid() {
                        // Confirming the error dialog switches to manual mode only through
                        // PermissionManager.execute, which decides whether postError runs.
                        // Cancelling the dialog does nothing.
                        PermissionManager.execute(activity, 30, () -> postError(activity));
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                DialogErrorConcert dialogErrorConcert = DialogErrorConcert.Companion.newInstance(activity, id, error, callback);
                FragmentManager fm = ((MyAppCompatActivity) activity).getSupportFragmentManager();
                dialogErrorConcert.show(fm, "DialogErrorConcert");
            }
        };

        // The terminal is always asked for a positive total: the absolute amount plus tips,
        // converted by Tools.getAmountInt. The direction is given separately through setRefund
        // below, so a -10.0 refund with no tips still sends the conversion of 10.0.
        int amount = Tools.getAmountInt(Math.abs(paymentParams.getAmount()) + paymentParams.getTips());

        DialogTransaction dialogTransaction = DialogTransaction.newInstance(activity, ip, port, paymentParams.getPhone(),
                paymentParams.getMail(), type, amount, MerchantAccount.Companion.getInstance().currency.getNumber(),
                VivaWalletActivity.Companion.getJSONVivaWalletParams(activity), callbackDialogTransaction);
        dialogTransaction.setGestionSms(gestionSms);
        dialogTransaction.setGestionMail(gestionMail);
        dialogTransaction.setRefund(paymentParams.getAmount() < 0);

        FragmentManager fm = ((MyAppCompatActivity) activity).getSupportFragmentManager();
        dialogTransaction.show(fm, "DialogTransaction");
    }

    /**
     * Only on a Solralio T650. It brings this activity back in front, reusing the instance already
     * in the task rather than stacking a new one.
     */
    private void solralioToFront(Activity activity) {
        if (POSDevices.INSTANCE.isSolralioT650()) {
            Intent intent = new Intent(activity, activity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * Records a TPE_LINK custom tracing event noting manual mode, then clears
     * activatePaymentTerminal. The success and cancel paths in execute set it back to true.
     */
    private void postError(Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("data_1", "Manual mode enabled");
        MyApplication.getInstance().getTracing().addCustomOperation(context,
                CustomEvents.TPE_LINK, TracingDatabaseManager.getJsonLine(context, CustomEvents.TPE_LINK, hashMap).toString());
        LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, false);
    }
}
