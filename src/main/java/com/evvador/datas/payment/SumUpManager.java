package com.evvador.datas.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.manager.RequestCodeManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the card reader's SDK: signs the merchant's account in, takes payments through the SDK's
 * checkout (its result comes back to CreditCardPaymentManager under PAY_WITH_SUMUP_INTENT_CODE) and
 * refunds a transaction by its code.
 */
public class SumUpManager {

    private static final String TAG = "SumUpManager";

    private final Activity activity;

    public SumUpManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the card reader is in use here but its SDK is not logged in yet.
     */
    public static boolean gestionSumUp(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)
                && !SumUpAPI.isLoggedIn();
    }

    /**
     * The access and refresh tokens of the account; both null when the account is refused.
     */
    public String[] getTokenByEmail(String email, String password) {
        final String[] tokens = SumUpAPI.requestTokens(email, password);
        return tokens != null ? tokens : new String[2];
    }

    public void loginSumUp(String accessToken) {
        SumUpAPI.loginWithToken(activity, accessToken, RequestCodeManager.LOG_WITH_SUMUP_INTENT_CODE);
    }

    public void preparePayment() {
        SumUpAPI.prepareForCheckout();
    }

    /**
     * Starts the checkout of amount plus tip, in the merchant's currency.
     */
    public void payment(float amount, String transactionCode, String description, float tip) {
        final Bundle payment = new Bundle();
        payment.putDouble("total", amount + tip);
        payment.putDouble("tip", tip);
        payment.putString("currency", MerchantAccount.Companion.getInstance().currency.getCode());
        payment.putString("title", description);
        payment.putString("foreign-tx-id", transactionCode);
        SumUpAPI.checkout(activity, payment, RequestCodeManager.PAY_WITH_SUMUP_INTENT_CODE);
    }

    /**
     * Refunds the transaction with this code; the callback runs once the service has refunded it.
     */
    public void refund(String email, String password, float amount, String transactionCode, Callable<Void> callback) {
        if (SumUpAPI.refund(email, password, transactionCode, amount)) {
            try {
                callback.call();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The transaction as stored with its movement and card receipt; a refund reads its
     * "transaction_code".
     */
    public JSONObject toJSON(TransactionInfo transactionInfo) {
        final JSONObject json = new JSONObject();
        try {
            json.put("transaction_code", transactionInfo.getTransactionCode());
            json.put("amount", transactionInfo.getAmount());
            json.put("tip_amount", transactionInfo.getTipAmount());
            json.put("currency", transactionInfo.getCurrency());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return json;
    }
}
