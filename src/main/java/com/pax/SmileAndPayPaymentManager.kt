/*
 * Builds intents for an external payment app, launches them for a result, and handles the login
 * reply. login reads a stored store ID and cashier ID and starts the Login request only when both
 * are non-empty. loginResult then stores the returned TOKEN when the status is "1", or clears all
 * three stored values otherwise. pay needs that stored token: with it, it starts a Debit request;
 * without it, it falls back to login, so that call does not start a payment. One lazily created
 * instance is shared through getInstance.
 */
package com.pax

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.manager.RequestCodeManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug

class SmileAndPayPaymentManager {

    companion object {
        const val TAG = "SmileAndPayPaymentManager"
        const val Smile_And_Pay_Merchant_ID = "YOUR_SMILE_AND_PAY_MERCHANT_ID"
        const val Smile_And_Pay_Merchant_Debug_ID = "YOUR_SMILE_AND_PAY_MERCHANT_DEBUG_ID"
        protected var mInstance: SmileAndPayPaymentManager? = null
        /**
         * Creates the instance on the first call and returns the same one on later calls.
         */
        fun getInstance() : SmileAndPayPaymentManager {
            if(mInstance == null) mInstance = SmileAndPayPaymentManager()
            return mInstance!!
        }
    }

    fun getMerchantCode() : String {
        // Picks the debug merchant code when the merchant account is marked internal, otherwise
        // the other one.
        return if(MerchantAccount.getInstance().isInternal)  Smile_And_Pay_Merchant_Debug_ID else Smile_And_Pay_Merchant_ID
    }

    fun login(context : Activity) {
        val storeId = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "")
        val cashierId = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, "")
        // Without both IDs no request is sent and the method returns silently, so no result ever
        // comes back.
        if (storeId.isEmpty() || cashierId.isEmpty()) return
        val urlWebService = PaxDeviceManager.getInstance().getUrlFromCompte()
        val merchantCode = getMerchantCode()
        Debug.d(TAG, "Intent com.nepting.android.REQUEST")
        Debug.d(TAG, "MESSAGE_NAME = PosRequest")
        Debug.d(TAG, "MESSAGE_TYPE = Login")
        Debug.d(TAG, "WEB_SERVICE_URL = ${urlWebService.getNepWebUrl()}")
        Debug.d(TAG, "MERCHANT_CODE = $merchantCode")
        Debug.d(TAG, "STORE_ID = $storeId")
        Debug.d(TAG, "CASHIER_ID = $cashierId")
        val intent = Intent("com.nepting.android.REQUEST")
        intent.putExtra("MESSAGE_NAME","PosRequest")
        intent.putExtra("MESSAGE_TYPE","Login")
        intent.putExtra("WEB_SERVICE_URL",urlWebService.getNepWebUrl())
        intent.putExtra("MERCHANT_CODE",merchantCode)
        intent.putExtra("STORE_ID",storeId)
        // The cashier extra joins both values with a dot, e.g. store "12" and cashier "3" give
        // "12.3", while STORE_ID carries the store value alone.
        intent.putExtra("CASHIER_ID", "$storeId.$cashierId")
        // The reply comes back through the activity's result callback under this request code.
        context.startActivityForResult(intent, RequestCodeManager.LOGIN_WITH_SMILE_AND_PAY_INTENT_CODE)
    }

    /**
     * A reply with no extras is ignored and leaves all stored values unchanged.
     */
    fun loginResult(context: Context, resultCode: Int, data: Intent) {
        val responseData: Bundle? = data.extras
        if (responseData != null) {
            // Only "1" counts as success; any other value, including a missing status, takes the
            // else branch and is shown in the toast, e.g. " [null]".
            when (val status = responseData.getString("GLOBAL_STATUS")) {
                "1" -> {
                    // The token itself is kept out of the log
                    Debug.d(TAG, "TOKEN ${if (responseData.getString("TOKEN") != null) "<hidden>" else null}")
                    // A success without a TOKEN stores nothing and shows no toast, so any previous
                    // token stays in place.
                    if (responseData.getString("TOKEN") != null) {
                        LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, responseData.getString("TOKEN"))
                        Toast.makeText(context.applicationContext, context.getString(R.string.logged).format(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "")), Toast.LENGTH_LONG).show()
                    }
                }
                else -> {
                    // Clearing the token makes the next pay call fall back to login, and the
                    // cleared IDs make that login return early until they are set again.
                    LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "")
                    LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, "")
                    LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, "")
                    Toast.makeText(context.applicationContext, context.getString(R.string.error_connexion) + " [$status]", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun pay(context: Activity, document : String?, amount : Float, tips : Float) {
        // Zero or negative amounts return before the token check, so they never trigger login
        // either.
        if(amount <= 0f) return
        val token = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, "")
        // With no stored token no payment starts; login runs instead, and pay has to be called
        // again once a token is stored.
        if (!token.isNullOrEmpty()) {
            val intent = Intent("com.nepting.smileandpay.android.REQUEST")
            intent.putExtra("MESSAGE_NAME","PosRequest")
            intent.putExtra("MESSAGE_TYPE","Debit")
            intent.putExtra("TOKEN", token)
            // Amounts go out as whole hundredths rounded by Math.round, e.g. 12.5f becomes "1250".
            intent.putExtra("AMOUNT", Math.round(amount * 100).toString())
            intent.putExtra("TIPS_AMOUNT", Math.round(tips * 100).toString())
            intent.putExtra("CURRENCY_CODE", MerchantAccount.getInstance().currency.number.toString())
            intent.putExtra("CURRENCY_FRACTION", MerchantAccount.getInstance().currency.decimal.toString())
            intent.putExtra("CURRENCY_ALPHA", MerchantAccount.getInstance().currency.code)
            intent.putExtra("MERCHANT_PRIVATE_DATA", document)
            intent.putExtra("POS_CAPABILITIES","3000100")
            // The debit result returns to the activity under the fixed request code 987.
            context.startActivityForResult(intent,987)
        }else login(context)
    }
}
