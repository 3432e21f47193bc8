/*
 * Runs card payments through an external payment app by intent. prepareTransaction sends positive
 * amounts straight to transaction and routes zero or negative amounts through a confirmation
 * dialog first. transaction packs type, amount, currency and document into an intent and starts it
 * for a result under a fixed request code. payResult reads the returned extras, stores a card
 * receipt on both success and failure, and builds a Movement only for a successful non-zero
 * amount. One shared instance is created lazily.
 */
package com.pax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.manager.RequestCodeManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.branono.devicerecognizer.POSDevices;

public class PaxAndroidPaymentManager {

    public static final String TAG = "PaxAndroidPaymentManager";

    /**
     * The intent action is sent by transaction; of the status codes, payResult compares only the
     * success value against the returned ResponseResult.
     */
    public static final String Intent_Name = "fr.paxtechnology.cbapp.intent.action.REQUEST";
    public static final String Global_Status_Success = "00";
    public static final String Global_Status_Refused = "01";
    public static final String Global_Status_Aborted = "02";
    public static final String Global_Status_Error = "03";
    public static final String Global_Status_Invalid_Request = "04";

    public static final String PACKAGE_PAX_ANDROID = "fr.paxtechnology.cbapp";
    public static final String PACKAGE_PAX_DEV_ANDROID = "fr.paxtechnology.cbapp.dev";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    protected static PaxAndroidPaymentManager mInstance = null;

    public static PaxAndroidPaymentManager getInstance() {
        if (mInstance == null) {
            mInstance = new PaxAndroidPaymentManager();
        }
        return mInstance;
    }

    /**
     * Both conditions must hold: the device is a Pax or LePhone, and either the release or the dev
     * payment package is installed.
     */
    public static boolean isEligible(Context ctx) {
        return (POSDevices.INSTANCE.isPax() || POSDevices.INSTANCE.isLePhone()) && (Tools.isApplicationInstalled(ctx, PACKAGE_PAX_ANDROID) || Tools.isApplicationInstalled(ctx, PACKAGE_PAX_DEV_ANDROID));
    }

    /**
     * For example, an amount of -10 with tips 2 shows -12 formatted by roundDecimals.
     */
    public void confirmRefund(final Activity ctx, final PaymentParams paymentParams){
        // Shows the refunded amount, tips included, with the currency symbol; the transaction
        // starts only on OK.
        new ConfirmDialog(R.string.ok, R.string.action_cancel, Tools.roundDecimals(ctx, (paymentParams.getAmount() - paymentParams.getTips())) + MerchantAccount.Companion.getInstance().currency.getSymbol(), ctx.getString(R.string.confirm_refund), ctx) {
            @Override
            public void onValid() {
                transaction(ctx, paymentParams);
            }

            @Override
            public void onCancel() {}
        }.show();
    }

    /**
     * A zero amount also takes the confirmation path, and it is then sent as a CREDIT.
     */
    public void prepareTransaction(Activity ctx, PaymentParams paymentParams){
        if(paymentParams.getAmount() > 0){
            getInstance().transaction(ctx, paymentParams);
        } else {
            getInstance().confirmRefund(ctx, paymentParams);
        }
    }

    /**
     * Demande une transaction (débit ou crédit) au terminal CB
     */
    public void transaction(Activity ctx, PaymentParams paymentParams)
    {

        Intent systemIntent = new Intent(Intent_Name);
        systemIntent.putExtra("fr.paxtechnology.cbapp.RequestType","TRANSACTION");
        // The sign alone chooses the type. An amount of -10 with tips 2 is sent as CREDIT, and the
        // value passed to getAmountInt is 12.
        if(paymentParams.getAmount() > 0) {
            systemIntent.putExtra("fr.paxtechnology.cbapp.TransactionType","DEBIT");
        } else {
            systemIntent.putExtra("fr.paxtechnology.cbapp.TransactionType","CREDIT");
        }
        // The amount made positive, plus tips, converted by Tools.getAmountInt.
        systemIntent.putExtra("fr.paxtechnology.cbapp.TransactionAmount",String.valueOf(Tools.getAmountInt( Math.abs(paymentParams.getAmount()) + paymentParams.getTips() )));
        systemIntent.putExtra("fr.paxtechnology.cbapp.TransactionCurrency",String.valueOf(MerchantAccount.Companion.getInstance().currency.getNumber()));
        // The caller's document identifier travels as private data; payResult later reads it from
        // paymentParams, not from the response.
        systemIntent.putExtra("fr.paxtechnology.cbapp.PrivateData",paymentParams.getDocument());


        /// Start Activity with Result
        /// waiting to get the transaction code response
        ctx.startActivityForResult(systemIntent, RequestCodeManager.PAY_WITH_PAX_INTENT_CODE);

    }

    /**
     * Récupération du résultat
     */
    public Movement payResult(Context ctx, int resultCode, PaymentParams paymentParams, Intent intent)
    {
        // These empty defaults remain when the response lacks a key, so a stored receipt can hold
        // empty strings.
        String receipt = "";
        String receiptComm = "";
        String transactionID = "";

        try{
            Debug.d(TAG, "payResult() is called");
            // A null intent or extras, or a missing ResponseResult ends in the
            // outer catch. That path returns null with no receipt and no toast.
            final Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet())
                Debug.d(TAG, "key "+key+" = "+String.valueOf(bundle.get(key)));

            /// Récupération des informations du résultat
            float amount = paymentParams.getAmount();
            float tips = paymentParams.getTips();

            try {
                if (bundle.getString("fr.paxtechnology.cbapp.CardholderReceipt") != null) {
                    receipt = bundle.getString("fr.paxtechnology.cbapp.CardholderReceipt");
                }

                if (bundle.getString("fr.paxtechnology.cbapp.MerchantReceipt") != null) {
                    receiptComm = bundle.getString("fr.paxtechnology.cbapp.MerchantReceipt");
                }

                if (bundle.getString("fr.paxtechnology.cbapp.TransactionUniqueId") != null) {
                    transactionID = bundle.getString("fr.paxtechnology.cbapp.TransactionUniqueId");
                }

            } catch (Exception e) {
                Debug.e(TAG, "Exception "+e.getMessage());
            }

            /// Controle du résultat
            Debug.d(TAG, "responseResult");
            // Only "00" counts as success; refused, aborted, error and invalid-request codes all
            // take the error branch.
            if (bundle.getString("fr.paxtechnology.cbapp.ResponseResult").equals(Global_Status_Success))
            {
                Debug.d(TAG, "Global_Status_Success");

                /// SUCCESS TRANSACTION
                CBReceipt cbReceipt = new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), amount, receipt, receiptComm, "", CreditCardPaymentManager.CBReceiptType.PAX_PAYMENT_SUCCESS, tips, transactionID);
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(cbReceipt, true);

                // A zero amount still stores its receipt, but it produces no Movement.
                if(amount == 0) return null;

                int type_m = 1;
                // For example, a refund of -10 gives sens -1, and the Movement keeps the signed
                // amount -10.
                int sens = paymentParams.getAmount() > 0 ? 1 : -1;

                Movement movement = new Movement(type_m, sens, paymentParams.getPaymentMean(), amount, Tools.now(), paymentParams.getServiceDate(), transactionID, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                movement.setTips(tips);

                return movement;

            }
            else {
                /// ERROR
                CBReceipt cbReceipt = new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), amount, receipt, receiptComm, "", CreditCardPaymentManager.CBReceiptType.PAX_PAYMENT_ERROR, tips, transactionID);
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(cbReceipt, true);
                // The failure toast uses the application context, so it does not depend on the
                // calling activity still being shown.
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Debug.d(TAG, "Exception "+e.getMessage());
        }
        // Reached on a refused or failed result, or after any exception; a successful non-zero
        // payment returns earlier.
        return null;
    }
}
