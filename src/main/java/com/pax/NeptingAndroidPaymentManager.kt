/*
 * Drives card debits, refunds and logins through an installed Nepting payment application by
 * building request intents and reading the extras it sends back. pay and refund first call
 * exceed24Hours; when the stored token is at least 24 hours old they launch a login instead, and
 * loginResult saves the returned token with its timestamp in local preferences for later requests.
 * Every request passes through getSign, which adds a signature over the time, merchant code, token
 * and the key chosen by getKey. Each request is started for a result under its own request code.
 * payResult, refundResult and loginResult read the returned bundles, and the first two turn a
 * success into a Movement.
 */
package com.pax

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.payment.Movement
import com.evvador.dialogs.AlertView
import com.evvador.manager.RequestCodeManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.CreditCardPaymentManager
import com.velrelin.Nepsign
import com.velrelin.PaymentParams
import com.branono.devicerecognizer.POSDevices
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Holds no instance state. Everything shared between calls, such as the token, its date, the
 * merchant code and the web service URL, is read from and written to LocalPreferenceManager.
 */
class NeptingAndroidPaymentManager {

    companion object {
        const val TAG = "NeptingAndroidPaymentManager"
        const val PACKAGE_NEPTING_PAX = "com.nepting.android.pfn.payment"
        const val PACKAGE_NEPTING_NEWLAND = "com.nepting.android.newland.payment"
        const val PACKAGE_NEPTING_CASTLES = "com.nepting.android.castles.payment"
        const val PACKAGE_NEPTING_INGENICO = "com.nepting.android.ingenico.payment"
        const val PACKAGE_NEPTING_SUNMI ="com.nepting.android.sunmi.payment"
        const val PACKAGE_NEPTING_MOBILE ="com.nepting.android.mobile.payment"
        /**
         * Values compared with the GLOBAL_STATUS string extra in result bundles. Only
         * Global_Status_Success is tested in this class.
         */
        const val Global_Status_Unknown       = "0"
        const val Global_Status_Success       = "1"
        const val Global_Status_Refused       = "2"
        const val Global_Status_Aborted       = "3"
        const val Global_Status_Error         = "4"

        protected var mInstance: NeptingAndroidPaymentManager? = null
        const val Intent_Name = "com.nepting.android.REQUEST"
        const val Smile_And_Pay_Intent_Name = "com.nepting.smileandpay.android.REQUEST"

        /**
         * Created on the first access and reused for every later access.
         */
        @JvmStatic
        val instance: NeptingAndroidPaymentManager
            get() {
                if (mInstance == null) {
                    mInstance = NeptingAndroidPaymentManager()
                }
                return mInstance!!
            }

        @JvmStatic
        fun isEligible(ctx: Context): Boolean {
            // The PAX, Newland, Castles and mobile packages count on any device. The Ingenico and
            // Sunmi packages count only on the matching POS model.
            val eligible = Tools.isApplicationInstalled(ctx, PACKAGE_NEPTING_PAX)
                    || Tools.isApplicationInstalled(ctx, PACKAGE_NEPTING_NEWLAND)
                    || Tools.isApplicationInstalled(ctx, PACKAGE_NEPTING_CASTLES)
                    || ( POSDevices.isAxiumDX8000() && Tools.isApplicationInstalled(ctx, PACKAGE_NEPTING_INGENICO))
                    || (POSDevices.isSunmiP2() && Tools.isApplicationInstalled(ctx, PACKAGE_NEPTING_SUNMI))
                    || Tools.isApplicationInstalled(ctx, PACKAGE_NEPTING_MOBILE)
            Debug.d(TAG, "isEligible() is called = $eligible")
            return  eligible
        }
    }

    /**
     * Returns the first installed package in list order, so with both the PAX and mobile apps
     * installed the PAX one is targeted. It applies no device check, unlike isEligible. When
     * nothing is installed it returns null, and setPackage(null) leaves the intent without a
     * package restriction.
     */
    private fun neptingPackage(ctx: Context): String? =
        listOf(
            PACKAGE_NEPTING_PAX,
            PACKAGE_NEPTING_NEWLAND,
            PACKAGE_NEPTING_CASTLES,
            PACKAGE_NEPTING_INGENICO,
            PACKAGE_NEPTING_SUNMI,
            PACKAGE_NEPTING_MOBILE
        ).firstOrNull { Tools.isApplicationInstalled(ctx, it) }

    /**
     * Silently ignores zero or negative values. The dialog shows the rounded amount followed by
     * the currency symbol, and the refund is sent only from the OK button.
     */
    fun confirmRefund(ctx: Activity, value: Float){
        if (value <= 0) return
        AlertView.confirmAlert(
            R.string.ok,
            R.string.action_cancel,
            Tools.roundDecimals(ctx, value) + MerchantAccount.getInstance().currency.symbol,
            ctx.getString(R.string.confirm_refund),
            ctx,
            {
                refund(ctx, value)
            },
            null)
    }

    private fun refund(context: Activity, value: Float) {
        val paymentIntent = Intent(Intent_Name)
        paymentIntent.setPackage(neptingPackage(context))
        Debug.d(TAG, "refund is called / value = $value")
        // With an expired token this call only starts a login, and no refund request is sent.
        if(exceed24Hours(context)) {
            login(context)
        }else {
            Debug.d(TAG, "AMOUNT = " + Tools.getAmountInt(value))
            Debug.d(TAG, "CURRENCY_CODE = " + MerchantAccount.getInstance().currency.number)
            Debug.d(TAG, "CURRENCY_FRACTION = " + MyApplication.getDecimals())
            Debug.d(TAG, "CURRENCY_ALPHA = " + MerchantAccount.getInstance().currency.code)

            paymentIntent.putExtra("MESSAGE_TYPE", "Refund")
            // AMOUNT, CURRENCY_CODE and CURRENCY_FRACTION are all sent as strings, so the numbers
            // from Tools and MerchantAccount are converted with toString first.
            paymentIntent.putExtra("AMOUNT", Tools.getAmountInt(value).toString())
            paymentIntent.putExtra("CURRENCY_CODE", MerchantAccount.getInstance().currency.number.toString())
            paymentIntent.putExtra("CURRENCY_FRACTION", MyApplication.getDecimals().toString())
            paymentIntent.putExtra("CURRENCY_ALPHA", MerchantAccount.getInstance().currency.code)
            // Defaults to an empty string before any login. exceed24Hours returns false for an
            // empty token, so the request then goes out with an empty TOKEN, which is also used as
            // the token part of the signed string.
            val token =
                LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NEPTING_TOKEN, "")
            paymentIntent.putExtra("TOKEN", token)
            // Must come after the token is read, because the token is part of the signed string.
            getSign(token!!, paymentIntent)
            Debug.traceLog(context, TAG, "paymentIntent = " + paymentIntent.extras)
            context.startActivityForResult(paymentIntent, RequestCodeManager.REFUND_WITH_NEPTING_INTENT_CODE)
        }
    }

    /**
     * Decides on the Activity result code, not on GLOBAL_STATUS as payResult does. It returns null
     * on a non-OK result, on a zero amount, or when any step throws, since the outer catch
     * swallows the failure.
     */
    fun refundResult(context: Context, resultCode: Int, paymentParams: PaymentParams, data: Intent): Movement? {
        try {
            val bundle = data.extras
            val bundles = ArrayList<String>()
            // The extras dump has its own try, so a failure while listing keys does not stop
            // processing. With a null bundle the NullPointerException is caught here, and the
            // bundle!! below throws again into the outer catch.
            try {
                for (key in bundle!!.keySet()) {
                    val oldValue = bundle.get(key)
                    bundles.add("$key = $oldValue")
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception bundles " + e.message)
            }

            Debug.traceLog(context, TAG, Tools.implode(", ", bundles))
            if (resultCode == Activity.RESULT_OK) {
                Debug.d(TAG, "POS_FINAL_AMOUNT " + bundle!!.getString("POS_FINAL_AMOUNT"))
                // POS_FINAL_AMOUNT must be present and parse as a float. Otherwise the exception
                // reaches the outer catch and no Movement is returned.
                val amount = Tools.round(Tools.getAmountFloat(bundle.getString("POS_FINAL_AMOUNT")!!.toFloat()), 2)
                if (amount != 0f) {
                    // The second argument is -1 here and 1 in payResult. The transaction id is
                    // left empty.
                    return Movement(1, -1, paymentParams.paymentMean, amount, Tools.now(), paymentParams.serviceDate, "", MyApplication.getInstance().userLogManager.loggedOperatorID, null)
                }
            } else {
                Toast.makeText(context.applicationContext, R.string.transaction_ko, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Debug.d(TAG, "Exception " + e.message)
        }

        return null
    }

    /**
     * The alias travels as a plain extra, while posKey only enters the string that gets signed.
     */
    class NepKey(val posKeyAlias: String, val posKey: String)

    /**
     * Does nothing when no merchant code is stored. It signs with the token "0" because no valid
     * token is in use yet, and loginResult reads the answer.
     */
    fun login(context: Activity) {
        Debug.d(TAG, "login() is called")
        val merchantCode = LocalPreferenceManager.getInstance(MyApplication.getInstance()).getString(LocalPreferenceConstant.NEPTING_MERCHANT_CODE, "")
        if(merchantCode!!.isEmpty()) return;
        val webServiceURL = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NEPTING_WEB_SERVICE_URL, "")


        Debug.d(TAG, "Intent $Intent_Name")
        Debug.d(TAG, "MESSAGE_NAME = PosRequest")
        Debug.d(TAG, "MESSAGE_TYPE = Login")
        Debug.d(TAG, "WEB_SERVICE_URL = $webServiceURL")

        val paymentIntent = Intent(Intent_Name)
        paymentIntent.setPackage(neptingPackage(context))
        paymentIntent.putExtra("MESSAGE_NAME", "PosRequest")
        paymentIntent.putExtra("MESSAGE_TYPE", "Login")
        paymentIntent.putExtra("WEB_SERVICE_URL", webServiceURL)
        getSign("0", paymentIntent)
        Debug.traceLog(context, TAG, "paymentIntent = " + paymentIntent.extras)
        context.startActivityForResult(paymentIntent, RequestCodeManager.LOGIN_WITH_NEPTING_INTENT_CODE)
    }

    // Internal accounts sign with the qualification key, all others with the production key
    fun getKey(): NepKey {
        if(MerchantAccount.getInstance().isInternal) {
            return  NepKey("KEY-QUALIF", "<QUALIF_POS_KEY>")
        } else {
            return NepKey("KEY-EXAMPLE-01", "<POS_KEY>")
        }
    }

    /**
     * Returns without adding any extra when the merchant code is empty, so the request leaves
     * unsigned.
     */
    fun getSign(token: String, paymentIntent: Intent) {
        val merchantCode = LocalPreferenceManager.getInstance(MyApplication.getInstance()).getString(LocalPreferenceConstant.NEPTING_MERCHANT_CODE, "")
        if(merchantCode!!.isEmpty()) return;

        val key = getKey()
        val time = System.currentTimeMillis()
        // Built as time|merchant|token|key. For example, time 12345, merchant M1 and token T give
        // "12345|M1|T|" followed by the key.
        val calculation = time.toString() + "|" + merchantCode + "|" + token + "|" + key.posKey
        val sign = Nepsign().sign(calculation)
        Debug.d(TAG, "POS_SIGN_KEY_ALIAS = ${key.posKeyAlias}")
        Debug.d(TAG, "POS_GMT_TIME_MS = $time")
        Debug.d(TAG, "MERCHANT_CODE = $merchantCode")
        Debug.d(TAG, "SIGN1 = $sign")
        paymentIntent.putExtra("POS_EDITOR", "ExampleEditor")
        paymentIntent.putExtra("POS_SOLUTION", MyApplication.getInstance().getString(R.string.app_name))
        paymentIntent.putExtra("POS_VERSION", MyApplication.getInstance().appVersion)
        paymentIntent.putExtra("POS_SIGN_KEY_ALIAS", key.posKeyAlias)
        // Sends the exact millisecond value that went into the signed string, so both sides use
        // the same time.
        paymentIntent.putExtra("POS_GMT_TIME_MS", "" + time)
        paymentIntent.putExtra("MERCHANT_CODE", "" + merchantCode)
        // The signature is trimmed before it is sent.
        paymentIntent.putExtra("SIGN1", sign!!.trim().toString())
    }

    /**
     * Ignores resultCode. Only GLOBAL_STATUS "1" together with a non-null TOKEN stores anything;
     * every other outcome leaves the previous token and date in place without telling the user.
     */
    fun loginResult(context: Context, resultCode: Int, data: Intent) {
        Debug.d(TAG, "loginResult() is called")
        val bundle = data.extras
        if(bundle != null) {
            val bundles = ArrayList<String>()
            try {
                for (key in bundle.keySet()) {
                    val oldValue = bundle.get(key)
                    bundles.add("$key = $oldValue")
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception bundles " + e.message)
            }

            Debug.traceLog(context, TAG, Tools.implode(", ", bundles))

            val globalStatus = bundle.getString("GLOBAL_STATUS")
            Debug.d(TAG, "globalStatus = $globalStatus")
            if (globalStatus == Global_Status_Success) {
                val token = bundle.getString("TOKEN")
                if(token != null) {
                    LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.NEPTING_TOKEN, token)
                    // exceed24Hours parses this value with Tools.DEFAULT_DATE_PATTERN, so the
                    // format written here has to match that pattern.
                    LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.NEPTING_TOKEN_DATE, Tools.now())
                    Toast.makeText(context.applicationContext, String.format(context.getString(R.string.logged), "Nepting"), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * An empty token gives false, so no login is forced. A token without a stored date gives true.
     * Otherwise the result depends on the elapsed whole hours. A date that SimpleDateFormat cannot
     * parse raises ParseException, which is not caught here and reaches pay or refund.
     */
    fun exceed24Hours(context: Activity): Boolean{
        val token =
            LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NEPTING_TOKEN, "")
        if(token!!.isEmpty()) return false
        val date =
            LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NEPTING_TOKEN_DATE, "")
        if(date!!.isEmpty()) return true
        val dateConnexion = SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault()).parse(date)
        val dateConnexionCalendar = Calendar.getInstance()
        dateConnexionCalendar.time = dateConnexion

        val now = Calendar.getInstance()
        // Integer division truncates to whole hours. At 23 h 59 min the value is 23, giving false;
        // at exactly 24 h it gives true.
        val hours = ((now.timeInMillis - dateConnexionCalendar.timeInMillis) / (60 * 60 * 1000))

        return hours >= 24
    }

    fun pay(context: Activity, document: String?, amount: Float, tips: Float) {
        // Zero or negative amounts are ignored. Tips are not checked.
        if (amount <= 0) return
        if (exceed24Hours(context)) {
            login(context)
        } else {
            val paymentIntent = Intent(Intent_Name)
            paymentIntent.setPackage(neptingPackage(context))

            Debug.d(TAG, "pay is called / value = $amount")

            Debug.d(TAG, "AMOUNT = " + Tools.getAmountInt(amount))
            Debug.d(TAG, "TIPS_AMOUNT = " + Tools.getAmountInt(tips))
            Debug.d(TAG, "CURRENCY_CODE = " + MerchantAccount.getInstance().currency.number)
            Debug.d(TAG, "CURRENCY_FRACTION = " + MyApplication.getDecimals())
            Debug.d(TAG, "CURRENCY_ALPHA = " + MerchantAccount.getInstance().currency.code)

            paymentIntent.putExtra("MESSAGE_NAME", "PosRequest")
            paymentIntent.putExtra("MESSAGE_TYPE", "Debit")
            paymentIntent.putExtra("AMOUNT", Tools.getAmountInt(amount).toString())
            paymentIntent.putExtra("TIPS_AMOUNT", Tools.getAmountInt(tips).toString())
            paymentIntent.putExtra("CURRENCY_CODE", MerchantAccount.getInstance().currency.number.toString())
            paymentIntent.putExtra("CURRENCY_FRACTION", MyApplication.getDecimals().toString())
            paymentIntent.putExtra("CURRENCY_ALPHA", MerchantAccount.getInstance().currency.code)
            // document may be null, in which case the extra is stored with a null value.
            paymentIntent.putExtra("MERCHANT_PRIVATE_DATA", document)
            // Capability flags passed to the Nepting payment application
            paymentIntent.putExtra("POS_CAPABILITIES", "4000100")
            val token =
                LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NEPTING_TOKEN, "")
            paymentIntent.putExtra("TOKEN", token)
            getSign(token!!, paymentIntent)
            Debug.traceLog(context, TAG, "paymentIntent = " + paymentIntent.extras)
            context.startActivityForResult(paymentIntent, RequestCodeManager.PAY_WITH_NEPTING_INTENT_CODE)
        }
    }

    /**
     * Decides on GLOBAL_STATUS and ignores resultCode. A CBReceipt row is written for every result
     * whose bundle is readable, with a success or error type, and a Movement is returned only for
     * a success with a non-zero amount.
     */
    fun payResult(context: Context, resultCode: Int, paymentParams: PaymentParams, data: Intent): Movement? {
        try {
            val bundle = data.extras

            val bundles = ArrayList<String>()

            try {
                for (key in bundle!!.keySet()) {
                    val oldValue = bundle.get(key)
                    bundles.add("$key = $oldValue")
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception bundles " + e.message)
            }

            Debug.traceLog(context, TAG, Tools.implode(", ", bundles))
            var amount = 0f
            var tips = 0f
            var cardHolderTicket = ""
            var merchantTicket = ""
            var transactionId = ""
            // Fields are read in order inside one try. If POS_FINAL_AMOUNT is missing or
            // unparsable, the amount stays 0, and tips, tickets and the transaction id keep their
            // defaults because the fields after it are never read.
            try {
                amount = Tools.round(Tools.getAmountFloat(bundle!!.getString("POS_FINAL_AMOUNT")!!.toFloat()), 2)
                if(bundle.getString("TIPS_AMOUNT") != null) {
                    tips = Tools.round(Tools.getAmountFloat(bundle.getString("TIPS_AMOUNT")!!.toFloat()), 2)
                }
                if(bundle.getString("HOLDER_TICKET") != null) {
                    cardHolderTicket = bundle.getString("HOLDER_TICKET")!!
                }
                if(bundle.getString("MERCHANT_TICKET") != null) {
                    merchantTicket = bundle.getString("MERCHANT_TICKET")!!
                }
                if(bundle.getString("MERCHANT_TRS_ID") != null) {
                    transactionId = bundle.getString("MERCHANT_TRS_ID")!!
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }

            // A null bundle throws here into the outer catch, so no receipt is recorded and null
            // is returned.
            val globalStatus = bundle!!.getString("GLOBAL_STATUS")
            if (globalStatus == Global_Status_Success) {
                Debug.d(TAG, "POS_FINAL_AMOUNT " + bundle.getString("POS_FINAL_AMOUNT"))
                Debug.d(TAG, "HOLDER_TICKET " + bundle.getString("HOLDER_TICKET"))
                Debug.d(TAG, "TIPS_AMOUNT " + bundle.getString("TIPS_AMOUNT"))
                // On success the receipt stores the final amount, with tips in a separate field.
                // The full extras dump is kept alongside the two ticket texts.
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                    CBReceipt(
                        paymentParams.idNote,
                        paymentParams.document,
                        amount,
                        cardHolderTicket,
                        merchantTicket,
                        Tools.implode(", ", bundles),
                        CreditCardPaymentManager.CBReceiptType.NEPTING_SUCCESS,
                        tips,
                        transactionId
                    ), true
                )
                // A success with a zero amount still records the receipt above but returns null.
                if (amount != 0f) {
                    // Unlike refundResult, this passes the Nepting transaction id into the
                    // Movement. Tips are attached afterwards with setTips.
                    val mvt = Movement(1, 1, paymentParams.paymentMean, amount, Tools.now(), paymentParams.serviceDate, transactionId, MyApplication.getInstance().userLogManager.loggedOperatorID, null)
                    mvt.setTips(tips)
                    return mvt
                }

            } else {
                // Error receipts store amount plus tips in the amount field. For example, 10.00
                // and 1.50 are saved as 11.50, while the success branch stores 10.00.
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                    CBReceipt(
                        paymentParams.idNote,
                        paymentParams.document,
                        amount + tips,
                        cardHolderTicket,
                        merchantTicket,
                        Tools.implode(", ", bundles),
                        CreditCardPaymentManager.CBReceiptType.NEPTING_ERROR,
                        tips,
                        transactionId
                    ), true
                )
                Toast.makeText(context.applicationContext, context.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Debug.d(TAG, "Exception " + e.message)
        }

        return null
    }
}
