/*
 * Sends JSON requests over HTTPS to a bridge service for NFC, payment and printing, using an
 * address and port read from local preferences. Each bridge method builds a body, posts it through
 * MyHttpConnection to its own path, keeps the response in result and returns it. If building the
 * JSON fails, the method returns null instead.
 */
package com.velrelin;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.DocumentManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBridgeManager {

    /**
     * Values of the type field sent by bridgePay.
     */
    public static final int TYPE_PAYMENT = 1;
    public static final int TYPE_REFUND = 2;

    private final Context activity;
    private final String TAG = "PayBridgeManager";
    private final String ip;
    private final String port;
    /**
     * Holds the last response from any bridge method; each call overwrites it.
     */
    private JSONObject result;

    /**
     * Address and port are read only once here, defaulting to an empty address and port 7070, so
     * later preference changes need a new instance.
     */
    public PayBridgeManager(Context activity) {
        this.activity = activity;
        ip = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "");
        port = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PORT, "7070");
    }

    public JSONObject bridgeNFC() {
        // The NFC request posts an empty JSON object to /nfc.
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        Debug.d(TAG, "body = " + jsonObject);

        result = new MyHttpConnection(activity).launchPaybridgeURLRequest("https://" + ip + ":" + port + "/nfc", body, "POST");
        return result;
    }

    public JSONObject bridgePay(PaymentParams paymentParams) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Amount and tips are converted with Tools.getAmountInt without taking absolute
            // values, so the sign of the amount is kept.
            int amount = Tools.getAmountInt(paymentParams.getAmount());
            int tipsAmount = Tools.getAmountInt(paymentParams.getTips());

            // Only a strictly positive amount is a payment; zero or negative amounts are sent as
            // TYPE_REFUND.
            jsonObject.put("type", paymentParams.getAmount() > 0 ? TYPE_PAYMENT : TYPE_REFUND);
            jsonObject.put("amount", amount);
            jsonObject.put("id_payment_mean", paymentParams.getPaymentMean().getId());
            jsonObject.put("tip_amount", tipsAmount);
            jsonObject.put("document", paymentParams.getDocument());
            jsonObject.put("viva_wallet_store", activity.getResources().getInteger(R.integer.viva_wallet_store));
            jsonObject.put("currency_code", MerchantAccount.Companion.getInstance().currency.getCode());
            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
            Debug.d(TAG, "body = " + jsonObject);

            result = new MyHttpConnection(activity).launchPaybridgeURLRequest("https://" + ip + ":" + port + "/payment", body, "POST");
            // result may be null, and in that case it is returned as is.
            if (result != null) {
                Debug.d(TAG, "result = " + result);
            }
            return result;
        } catch (JSONException ignored) {
        }
        return null;
    }

    public JSONObject bridgePrint(DocumentManager documentManager) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Both fields come from the document manager's last document task: its printer command
            // bytes as hex text and its HTML form.
            jsonObject.put("data", Tools.bytesToHex(documentManager.getLastDocumentTask().getICommandBuilder().getCommands()));
            jsonObject.put("data_html", documentManager.getLastDocumentTask().getHtmlStringbuilder());
            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
            Debug.d(TAG, "body = " + jsonObject);

            result = new MyHttpConnection(activity).launchPaybridgeURLRequest("https://" + ip + ":" + port + "/print", body, "POST");
            return result;
        } catch (JSONException ignored) {
        }
        return null;
    }
}
