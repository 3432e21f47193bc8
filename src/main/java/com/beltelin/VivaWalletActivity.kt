package com.beltelin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.datas.payment.Movement
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.PaymentParams

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class VivaWalletActivity : MyAppCompatActivity() {

    /**
     * Keeps an Activity reference so that code inside the let block of onNewIntent can pass the
     * activity as a context.
     */
    private val ctx : Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.viva_wallet_activity)
        val cancel : Button = findViewById(R.id.cancel_button)
        cancel.setOnClickListener(this::onClickCancelButton)
        // Sends the request only on first creation. When the system recreates the activity with
        // saved state, the request has already gone out and the reply is awaited through
        // onNewIntent.
        if(savedInstanceState == null) {
            // Only strictly positive amounts are sales. Zero or negative amounts take the refund
            // path, which sends the absolute value.
            if(paymentParams.amount > 0.0f) {
                sendTransactionPayment()
            } else {
                sendRefundRequest()
            }
        }
    }

    /**
     * Reads the payment app's reply from the intent's data URI. An intent without data does
     * nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Debug.e(TAG, "ON NEW INTENT")
        var data : Uri? = null
        if(intent != null) {
            data = intent.data
        }
        data?.let {
            Debug.traceLog(ctx, "VivaWallet onNewIntent", it.toString())
            val uriString = it.toString()
            // Everything after the first '?' is kept as raw text for the JSON copy built below.
            val query = uriString.substringAfter("?")
            Log.e(TAG,data.toString())

            Log.e(TAG,data.getQueryParameter("status").toString())
            // A missing parameter becomes the text "null" through toString, so no branch below
            // matches and the activity stays open.
            val status = data.getQueryParameter("status").toString()
            val state = data.getQueryParameter("action").toString()

            if(status == "success") {
                // Each key=value pair becomes a JSON string field whose value is not
                // percent-decoded. A part without '=' uses the whole part as both key and value,
                // and a repeated key keeps its last value.
                val parts = query.split("&")
                val jsonObject = JSONObject()
                for(part in parts) {
                    jsonObject.put(part.substringBefore("="),part.substringAfter("="))
                }
                Log.e(TAG, jsonObject.toString())
                // Stores the whole successful reply under VIVAWALLET_JSONRESULT, replacing the
                // empty string written before a sale.
                LocalPreferenceManager.getInstance(this).putString(
                    LocalPreferenceConstant.VIVAWALLET_JSONRESULT, jsonObject.toString()
                )
                // Only the sale and cancel actions produce a Movement. Any other action on success
                // stores the JSON and leaves the activity open without calling the callback.
                if(state == "sale") {
                    var amount = 0
                    try {
                        // getInt also accepts the numeric string stored above. A missing or
                        // non-numeric amount leaves 0.
                        amount = jsonObject.getInt("amount")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The reply amount is in hundredths, so "1250" gives 12.5.
                    val newAmount = amount.toFloat() / 100
                    // Built from the amount in the reply, not from paymentParams.amount. The
                    // second argument is 1 here and -1 in the cancel branch.
                    val refund = Movement(
                        1,
                        1,
                        paymentParams.paymentMean,
                        newAmount,
                        Tools.now(),
                        paymentParams.serviceDate,
                        "",
                        MyApplication.getInstance().userLogManager.loggedOperatorID,
                        null
                    )
                    refund.comment = "VIVA_WALLET"
                    callback.onSuccess(refund)
                    finish()
                } else if(state == "cancel") {
                    // Same amount handling as the sale branch. The Movement differs only in its -1
                    // second argument and its REFUND_VIVA_WALLET comment, and it goes to onRefund.
                    var amount = 0
                    try {
                        amount = jsonObject.getInt("amount")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val newAmount = amount.toFloat() / 100
                    val refund = Movement(
                        1,
                        -1,
                        paymentParams.paymentMean,
                        newAmount,
                        Tools.now(),
                        paymentParams.serviceDate,
                        "",
                        MyApplication.getInstance().userLogManager.loggedOperatorID,
                        null
                    )
                    refund.comment = "REFUND_VIVA_WALLET"
                    callback.onRefund(refund)
                    finish()
                }
            } else if(status == "fail") {
                // An abort reply reports onCancel only when it carries a non-empty message.
                // Otherwise no callback method is called and the activity stays open.
                if(state.equals("ABORT", ignoreCase = true)){
                    val errorMsg = data.getQueryParameter("message")
                    if (errorMsg != null && errorMsg.isNotEmpty()) {
                        val referenceNumber = LocalPreferenceManager.getInstance(ctx).getLong(
                            LocalPreferenceConstant.VIVAWALLET_NOTEID, 0L)
                        callback.onCancel()
                        finish()
                    }
                } else {
                    val errorMsg = data.getQueryParameter("message")
                    if (errorMsg != null && errorMsg.isNotEmpty()) {
                        Debug.e(TAG, "errorMsg = $errorMsg");
                        // The payment app's exact user-cancel code is shown as the localized
                        // cancel text. Any other message is passed through unchanged.
                        val message = if (errorMsg == USER_CANCEL) getString(R.string.cancel_1) else errorMsg
                        callback.onFailed(message)
                        finish()
                    }
                }
            }
        }
    }


    /**
     * Clears the stored result first, so a reply saved from an earlier payment cannot be read as
     * this one's.
     */
    private fun sendTransactionPayment() {

            LocalPreferenceManager.getInstance(this).putString(
                    LocalPreferenceConstant.VIVAWALLET_JSONRESULT, ""
            )

            // Converts to whole hundredths: 12.5f gives 1250. abs keeps the parameter positive.
            val amount: String = Math.abs(Math.round(paymentParams.amount * 100)).toString()

            val cal = Calendar.getInstance()
            // The current time in milliseconds is the client transaction id. The ISV fields come
            // from resources, and the callback URI names where the reply is sent.
            val uri = "vivapayclient://pay/v1?" +
                    "&appId=com.abill&action=sale" +
                    "&clientTransactionId=${cal.timeInMillis}" +
                    "&amount=${amount}" +
                    "&tipAmount=0" +
                    "&show_receipt=true" +
                    "&show_transaction_result=true" +
                    "&show_rating=true" +
                    "&ISV_amount=" + getString(R.string.viva_wallet_fee) +
                    "&ISV_clientId=" + getString(R.string.viva_wallet_id_client) +
                    "&ISV_clientSecret=" + getString(R.string.viva_wallet_secret) +
                    "&ISV_sourceCode=" + resources.getInteger(R.integer.viva_wallet_store) +
                    "&callback=app://com.vivawallet.paymentresult"

            Debug.d(TAG, "amount = $amount")
            // The secret is masked by hideSecret before the URI is logged or traced.
            Debug.d(TAG, "uri = ${hideSecret(uri)}")

            Debug.traceLog(ctx, "VivaWallet sendTransactionPayment", hideSecret(uri))

            // Launches the payment app in a new, cleared task that is kept out of history and out
            // of recents.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // If no app handles the scheme, a toast is shown and the activity finishes without
            // calling any callback method.
            try {
                startActivity(intent)
            } catch (noSuchActivity: ActivityNotFoundException) {
                Toast.makeText(applicationContext, getString(R.string.impossible_operation), Toast.LENGTH_LONG).show()
                finish()
            }
    }

    /**
     * Sends the absolute amount with action=cancel, so an amount of -7.2f is sent as 720. Unlike
     * the sale, it leaves the stored JSON result in place and writes no trace log.
     */
    private fun sendRefundRequest() {
        val amount: String = Math.abs(Math.round(paymentParams.amount * 100)).toString()

        val cal = Calendar.getInstance()
        val uri = "vivapayclient://pay/v1?" +
                "merchantKey=" +
                "&appId=com.abill&action=cancel" +
                "&clientTransactionId=${cal.timeInMillis}" +
                "&amount=${amount}" +
                "&show_receipt=true" +
                "&show_transaction_result=true" +
                "&ISV_amount=" + getString(R.string.viva_wallet_fee) +
                "&ISV_clientId=" + getString(R.string.viva_wallet_id_client) +
                "&ISV_clientSecret=" + getString(R.string.viva_wallet_secret) +
                "&ISV_sourceCode=" + resources.getInteger(R.integer.viva_wallet_store) +
                "&callback=app://com.vivawallet.paymentresult"

        Debug.d(TAG, "amount = $amount")
        Debug.d(TAG, "uri = ${hideSecret(uri)}")

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        try {
            startActivity(intent)
        } catch (noSuchActivity: ActivityNotFoundException) {
            Toast.makeText(applicationContext, getString(R.string.impossible_operation), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Asks the payment app to abort. A reply with status fail and action abort is then handled in
     * the abort branch of onNewIntent.
     */
    private fun onClickCancelButton(view: View) {
        val uri = "vivapayclient://pay/v1?" +
                "merchantKey=" +
                "&appId=com.abill" +
                "&action=abort" +
                "&referenceNumber=" +
                "&callback=app://com.vivawallet.paymentresult"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    companion object {
        private const val TAG = "TestVivaWallet"
        /**
         * Compared exactly against the reply's message parameter in onNewIntent.
         */
        private const val USER_CANCEL = "(-4) USER_CANCEL"

        /**
         * Static input read in onCreate. It must be assigned before the activity starts, or the
         * first access throws.
         */
        lateinit var paymentParams : PaymentParams
        /**
         * Each handled reply reaches one of these methods, right before finish().
         */
        interface CallbackToEvvador {
            fun onSuccess(payment: Movement)
            fun onFailed(errorMsg: String)
            fun onCancel()
            fun onRefund(refund: Movement)
        }
        /**
         * Returns the same ISV fields that the payment URIs carry, as a JSON string with the
         * source code as text. Only the logged copy has the secret masked.
         */
        fun getJSONVivaWalletParams(context: Context): String {
            val jsonObject = JSONObject()
            jsonObject.put("ISV_amount", context.getString(R.string.viva_wallet_fee))
            jsonObject.put("ISV_clientId", context.getString(R.string.viva_wallet_id_client))
            jsonObject.put("ISV_clientSecret", context.getString(R.string.viva_wallet_secret))
            jsonObject.put("ISV_sourceCode", context.resources.getInteger(R.integer.viva_wallet_store).toString())
            val result = jsonObject.toString()
            Debug.d(TAG, "jsonObject = ${hideSecret(result)}")
            return result
        }
        /**
         * Static receiver of results. It must be set before the activity starts, because
         * onNewIntent calls it without a check.
         */
        lateinit var callback:  CallbackToEvvador

        // Masks the client secret value (URI parameter or JSON field) before logging.
        private fun hideSecret(text: String): String =
            text.replace(Regex("(ISV_clientSecret\"?[=:]\"?)[^&\"]*"), "\$1***")

    }
}
