/*
 * Starts card transactions in an external payment app through an explicit Android intent, then
 * turns that app's JSON response into the app's movement and card receipt records. pay, refund and
 * reversal each store the given PaymentParams, build a small JSON request and start the external
 * activity for a result under their own request code. The calling activity must then pass the
 * returned intent to handleResult, which reads the stored PaymentParams. So one of the three
 * starters must run first on the same instance, and the shared instance in the companion object
 * keeps that state between the two calls.
 */
package com.velrelin.worldline

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.payment.Movement
import com.evvador.manager.RequestCodeManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.CreditCardPaymentManager
import com.velrelin.PaymentParams
import com.velrelin.PaymentResult
import com.velrelin.RunnableArg
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.ArrayList

/**
 * Extends nothing; it only borrows the caller's Activity to launch the external app and receive
 * its result.
 */
class WordlinePaymentActivity {

    val WPI_ERR_COND_NONE = "WPI_ERR_COND_NONE"

    /** additional infos for "service not supported" error (env/config issue) */
    val WPI_ERR_COND_SERVICE_NOT_SUPPORTED = "WPI_ERR_COND_SERVICE_NOT_SUPPORTED"

    /** additional infos for "service was aborted" error */
    val WPI_ERR_COND_ABORTED = "WPI_ERR_COND_ABORTED"

    /** additional infos for "service is currently busy" error */
    val WPI_ERR_COND_BUSY = "WPI_ERR_COND_BUSY"

    /** additional infos for "card reading error" */
    val WPI_ERR_COND_CARD_READ_ERR = "WPI_ERR_COND_CARD_READ_ERR"

    /** additional infos for "user cancelled" */
    val WPI_ERR_COND_USER_CANCEL = "WPI_ERR_COND_USER_CANCEL"

    /** additional infos for "user timeout": Transaction has time out due to no action from the user. */
    val WPI_ERR_COND_USER_TIMEOUT = "WPI_ERR_COND_USER_TIMEOUT"

    /** additional infos for "host refusal": Transaction is refused by its bank or payment processor. */
    val WPI_ERR_COND_HOST_REFUSAL = "WPI_ERR_COND_HOST_REFUSAL"

    /** additional infos for "network issue": Error with the connection to your bank or payment processor - Transaction aborted. */
    val WPI_ERR_COND_NETWORK_ISSUE = "WPI_ERR_COND_NETWORK_ISSUE"

    /** additional infos for "Transaction has timed out (WPI internal timeout)" */
    val WPI_ERR_COND_TRANSACTION_TIMEOUT = "WPI_ERR_COND_TRANSACTION_TIMEOUT"

    val WPI_ERR_COND_ENCRYPTION_ISSUE = "WPI_ERR_COND_ENCRYPTION_ISSUE"
    val WPI_ERR_COND_INVALID_KEY = "WPI_ERR_COND_INVALID_KEY"
    val WPI_ERR_COND_INVALID_TRANSACTION_REQ = "WPI_ERR_COND_INVALID_TRANSACTION_REQ"

    /** additional infos for "internal error (typically an exception)" */
    val WPI_ERR_COND_INTERNAL = "WPI_ERR_COND_INTERNAL"
    val WPI_ERR_COND_INVALID_AMOUNT = "WPI_ERR_COND_INVALID_AMOUNT"
    val WPI_ERR_COND_INVALID_CURRENCY = "WPI_ERR_COND_INVALID_CURRENCY"
    val WPI_ERR_COND_BAD_AMOUNT_VALUE = "WPI_ERR_COND_BAD_AMOUNT_VALUE"
    val WPI_ERR_COND_APP_NOT_SUPPORTED = "WPI_ERR_COND_APP_NOT_SUPPORTED"
    val WPI_ERR_COND_MISSING_MANDATORY_PARAMETER = "WPI_ERR_COND_MISSING_MANDATORY_PARAMETER"
    val WPI_ERR_COND_FREE_FOR_USE = "WPI_ERR_COND_FREE_FOR_USE"

    /**
     * Sent as the WPI_SERVICE_TYPE extra: pay uses WPI_SVC_PAYMENT, refund uses WPI_SVC_REFUND and
     * reversal uses WPI_SVC_CANCEL_PAYMENT.
     */
    val WPI_SVC_PAYMENT = "WPI_SVC_PAYMENT"
    val WPI_SVC_CANCEL_PAYMENT = "WPI_SVC_CANCEL_PAYMENT"
    val WPI_SVC_REFUND = "WPI_SVC_REFUND"

    val WPI_ACTION_CODE_NONE = "WPI_ACTION_CODE_NONE"
    val WPI_ACTION_CODE_ASK_LEGAL_IDENTIFICATION = "WPI_ACTION_CODE_ASK_LEGAL_IDENTIFICATION"
    val WPI_ACTION_CODE_ASK_SIGNATURE = "WPI_ACTION_CODE_ASK_SIGNATURE"
    val WPI_ACTION_CODE_DO_VOICE_REFERRAL = "WPI_ACTION_CODE_DO_VOICE_REFERRAL"

    /**
     * Transaction currently in progress. Each pay, refund or reversal call replaces it, and
     * handleResult reads it back to decide the sign and fill the receipt, so it must be set before
     * a result arrives.
     */
    private var paymentParams: PaymentParams? = null

    fun getPaymentParams(): PaymentParams? {
        return paymentParams
    }

    fun setPaymentParams(paymentParams: PaymentParams?) {
        this.paymentParams = paymentParams
    }

    /**
     * Shared launcher for the three services. The request code passed here comes back to the
     * caller's onActivityResult, which is how that caller tells a payment, refund or reversal
     * result apart.
     */
    private fun startTransactionIntent(
        activity: Activity,
        transactionJson: String,
        serviceType: String,
        requestCode: Int
    ) {
        Debug.d(TAG, "requestCode = $requestCode")
        Debug.d(TAG, "serviceType = $serviceType")
        Debug.d(TAG, "transactionJson = $transactionJson")

        val transactionIntent = Intent("com.worldline.payment.action.PROCESS_TRANSACTION")
        // Restricting the intent to packageName makes it explicit, so only the app checked by
        // isEligible can handle the action. If that app is missing, startActivityForResult throws.
        transactionIntent.setPackage(packageName)
        transactionIntent.putExtra("WPI_SERVICE_TYPE", serviceType)
        transactionIntent.putExtra("WPI_REQUEST", transactionJson.toString())
        transactionIntent.putExtra("WPI_VERSION", 1)
        Debug.traceLog(activity, TAG, transactionJson.toString())
        activity.startActivityForResult(transactionIntent, requestCode)
    }

    /**
     * The request carries the merchant currency, the amount in cents and the document as
     * reference.
     */
    fun pay(activity: Activity, p: PaymentParams) {

        this.paymentParams = p
        val transactionJson = JsonObject()
        transactionJson.addProperty(
            "currency",
            MerchantAccount.getInstance().currency.code
        ) // currency of the payment (ISO 4217)
        // The amount is scaled to minor units and rounded, so 19.99 becomes 1999. A negative
        // amount stays negative here, unlike in refund.
        transactionJson.addProperty(
            "requestedAmount",
            Math.round(paymentParams!!.amount * 100)
        ) // the amount of the transaction in cents of the unit of currency.
        transactionJson.addProperty(
            "reference",
            paymentParams!!.document
        ) // transaction reference.

        startTransactionIntent(
            activity,
            transactionJson.toString(),
            WPI_SVC_PAYMENT,
            RequestCodeManager.PAY_WITH_WORDLINE_INTENT_CODE
        )
    }

    /**
     * paymentSolutionReference must be the reference the external app returned for the original
     * payment, which handleResult stores as paymentNumber.
     */
    fun refund(activity: Activity, p: PaymentParams, paymentSolutionReference: String) {

        this.paymentParams = p
        val transactionJson = JsonObject()
        transactionJson.addProperty(
            "currency",
            MerchantAccount.getInstance().currency.code
        ) // currency of the payment (ISO 4217)
        transactionJson.addProperty(
            "requestedAmount",
            Math.abs(Math.round(paymentParams!!.amount * 100))
        ) // the amount of the transaction in cents of the unit of currency.

        transactionJson.addProperty(
            "paymentSolutionReference",
            paymentSolutionReference
        ) // reference of the original transaction.
        transactionJson.addProperty(
            "reference",
            paymentParams!!.document
        ) // transaction reference.

        startTransactionIntent(
            activity,
            transactionJson.toString(),
            WPI_SVC_REFUND,
            RequestCodeManager.REFUND_WITH_WORDLINE_INTENT_CODE
        )
    }

    /**
     * A cancellation carries no currency or amount, only the original payment reference and the
     * document. Whether its result counts as a refund depends only on the sign of p.amount.
     */
    fun reversal(activity: Activity, p: PaymentParams, paymentSolutionReference: String) {

        this.paymentParams = p
        val transactionJson = JsonObject()
        transactionJson.addProperty(
            "paymentSolutionReference",
            paymentSolutionReference
        ) // reference of the original transaction.
        transactionJson.addProperty(
            "reference",
            paymentParams!!.document
        ) // transaction reference.

        startTransactionIntent(
            activity,
            transactionJson.toString(),
            WPI_SVC_CANCEL_PAYMENT,
            RequestCodeManager.REVERSAL_WITH_WORDLINE_INTENT_CODE
        )
    }

    /**
     * Parses the WPI_RESPONSE JSON and reports through runnable: failed with an empty list on
     * WPI_RESULT_FAILURE, otherwise success with one Movement after storing a CBReceipt.
     */
    fun handleResult(ctx: Context, data: Intent, runnable: RunnableArg) {

        // With no extras, the method returns without calling either runnable.failed or
        // runnable.success.
        if (data.extras == null) {
            Debug.traceLog(ctx, TAG, "data == null")
            return
        }
        val resultString = data.extras?.getString("WPI_RESPONSE")
        val result = Gson().fromJson<JsonObject>(
            resultString,
            JsonObject::class.java
        )

        Debug.traceLog(ctx, TAG, result.toString())
        // Only the exact value WPI_RESULT_FAILURE takes the failure path. Any other result string
        // is handled as a success and needs the fields read below.
        if (result.get("result").asString == "WPI_RESULT_FAILURE") {

            val receipts = ArrayList<Movement>()
            runnable.failed(PaymentResult(receipts))
            return
        }

        // The authorized cents are converted back to units, so 1234 becomes 12.34. This is always
        // positive, and the sign is applied separately below.
        val paymentTotal =
            result.get("authorizedAmount").asInt / 100f // authorized amount in cents of unit of currency
        val paymentNumber =
            result.get("paymentSolutionReference").asString
        // formattedReceipt must be an object with client and merchant strings, which become the
        // two printed receipt texts.
        val receiptClient = result.get("formattedReceipt").asJsonObject.get("client").asString
        val receiptMerchant = result.get("formattedReceipt").asJsonObject.get("merchant").asString

        // The direction comes from the stored request, not from the response. For example, an
        // amount of -5.50 gives isRefund true and sign -1.
        val isRefund: Boolean = paymentParams!!.amount < 0
        val sign = if (isRefund) -1 else 1

        val c: String = Tools.now()

        val receipts = ArrayList<Movement>()
        // The Movement keeps the positive total and carries the direction in sign, so a 12.34
        // refund is stored as sign -1 and total 12.34.
        val paymentReceipt = Movement(
            1,
            sign,
            paymentParams!!.paymentMean,
            paymentTotal,
            c,
            paymentParams!!.serviceDate,
            paymentNumber,
            paymentParams!!.idOperator,
            null
        )

        // Unlike the Movement, the receipt's amount itself is signed, so a 12.34 refund is stored
        // as -12.34. The payment reference fills two of its fields.
        val c2Receipt = CBReceipt(
            paymentParams!!.idNote,
            paymentParams!!.document,
            if (isRefund) -paymentTotal else paymentTotal,
            receiptClient,
            receiptMerchant,
            paymentNumber,
            CreditCardPaymentManager.CBReceiptType.WORLDLINE_SUCCESS,
            0f,
            paymentNumber
        )

        // The receipt is saved before success is reported, so it is already in the database when
        // the callback runs.
        MyApplication.getInstance().database.cbReceiptHelper.insert(c2Receipt, true)

        // The success result holds exactly one movement, the one built above.
        runnable.success(PaymentResult(receipts).apply { this.movements.add(paymentReceipt) })
    }

    companion object {
        val TAG = "WordlinePaymentActivity"
        val packageName = "eu.softpos.softposwrapper.wl"
        val width = 384
        protected var mInstance: WordlinePaymentActivity? = null
        /**
         * The instance is created on first access and then reused. This keeps paymentParams from
         * the launch call available when handleResult runs.
         */
        val instance: WordlinePaymentActivity
            get() {
                if (mInstance == null) {
                    mInstance = WordlinePaymentActivity()
                }
                return mInstance!!
            }

        /**
         * Eligibility only means the external package is installed on the device. Nothing here
         * checks its version or whether it accepts the action.
         */
        fun isEligible(ctx: Context): Boolean {
            val looking = Tools.isApplicationInstalled(ctx, packageName)
            Debug.d(TAG, "isEligible() is called = $looking")
            return looking
        }

    }

}
