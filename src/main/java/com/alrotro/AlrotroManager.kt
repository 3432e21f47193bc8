package com.alrotro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.payment.Movement
import com.evvador.manager.RequestCodeManager
import com.evvador.printing.manager.DocumentManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.CreditCardPaymentManager
import com.velrelin.PaymentParams
import com.velrelin.PaymentResult
import com.velrelin.RunnableArg
import com.google.gson.Gson
import org.json.JSONObject

class AlrotroManager private constructor() {

    /**
     * Written by pay (false) and refund (true) and read only when a result arrives; it is the sole
     * link between request and response, so a second request issued before the first result
     * changes how that first result is booked.
     */
    var isRefundRequest = false
        private set

    /**
     * The caller passes the PaymentParams of the request being answered, since the response alone
     * carries no note or document.
     */
    fun handleNewAlrotroResult(
        data: Intent, paymentParams: PaymentParams?,
        runnable: RunnableArg, ctx: Activity,
    ) {
        // A missing extra gives a null string, which Gson's fromJson turns into a null response
        // and so into the failure path below.
        val resultObject = data.extras?.getString("response")
        val response: TransactionResponse? =
            Gson().fromJson(resultObject, TransactionResponse::class.java)
        // On a null response the runnable is told the payment failed.
        if (response == null) {
            Debug.traceLog(ctx, "AlrotroManager", "response == null")
            runnable.failed(null)
            return
        } else {
            Debug.d(TAG, "response $response")
            // Amounts are exchanged in cents
            val MONEY = 100.0f

            // The response amount is in cents; for example 1250 divided by 100 gives 12.5, rounded
            // to two places.
            val amount = Tools.round(response.amount / MONEY, 2)
            // A missing gift amount counts as 0; it is attached as tips only on successful
            // payments, but both receipt kinds record it.
            val giftAmount = response.giftAmount?.let { Tools.round(it / MONEY, 2) } ?: 0.0f
            val customerReceipt = response.clientCardTicket ?: ""
            val merchantReceipt = response.merchantCardTicket ?: ""
            // The transaction id serves as the authorization code and falls back to an empty
            // string.
            val authorizationCode = response.transactionId ?: ""

            // Missing params only produce a warning here, but they also force the failure branch
            // below, because the success test requires non-null params.
            if (paymentParams == null) {
                Toast.makeText(ctx.applicationContext, "paymentParams error", Toast.LENGTH_LONG).show()
                Debug.traceLog(ctx, "AlrotroManager", "paymentParams == null")
            }

            if (response.status.equals("ok") && paymentParams != null) {
                // The second Movement argument sets the direction: -1 for a reversal, 1 for a
                // payment.
                val movement = if (isRefundRequest) {
                    val movementReverse = Movement(1,
                        -1,
                        paymentParams.paymentMean,
                        amount,
                        Tools.now(),
                        paymentParams.serviceDate,
                        authorizationCode,
                        paymentParams.idOperator,
                        null
                    )
                    movementReverse
                } else {
                    val movement = Movement(1,
                        1,
                        paymentParams.paymentMean,
                        amount,
                        Tools.now(),
                        paymentParams.serviceDate,
                        authorizationCode,
                        paymentParams.idOperator,
                        null
                    )
                    if (giftAmount > 0) {
                        movement.setTips(giftAmount)
                    }
                    movement
                }
                // Success receipts are inserted with the flag true and error receipts with false.
                MyApplication.getInstance().database.cbReceiptHelper.insert(
                    CBReceipt(
                        paymentParams.idNote,
                        paymentParams.document,
                        amount,
                        customerReceipt,
                        merchantReceipt,
                        authorizationCode,
                        CreditCardPaymentManager.CBReceiptType.ALROTRO_SUCCESS,
                        giftAmount,
                        authorizationCode
                    ), true
                )
                // The result always holds exactly one movement.
                val paymentResult = PaymentResult(ArrayList<Movement>())
                paymentResult.movements.add(movement)
                runnable.success(paymentResult)
            } else {
                // The diagnostic JSON stores 1 under "paymentParams" when params were missing and
                // 0 otherwise, together with the parsed response. It takes the authorization-code
                // slot of the error receipt, whose note id falls back to -99.
                val exception = JSONObject()
                try {
                    exception.put("paymentParams", if (paymentParams == null) 1 else 0)
                    exception.put("response", response)
                    MyApplication.getInstance().database.cbReceiptHelper.insert(
                        CBReceipt(
                            paymentParams?.idNote ?: -99L,
                            paymentParams?.document ?: "",
                            amount,
                            customerReceipt,
                            merchantReceipt,
                            exception.toString(),
                            CreditCardPaymentManager.CBReceiptType.ALROTRO_ERROR,
                            giftAmount,
                            authorizationCode
                        ), false
                    )
                } catch (ex: Exception) {
                    // A failure while building or saving the error receipt is only logged; the
                    // toast and the failed callback still run.
                    Debug.d(TAG, "Exception ${ex.message}")
                }
                Debug.traceLog(ctx, "AlrotroManager", "Exception $exception")
                Toast.makeText(ctx.applicationContext, R.string.transaction_ko, Toast.LENGTH_LONG).show()
                runnable.failed(null)
            }
        }
    }

    /**
     * Starts a debit for the params' amount; the outcome is delivered later through
     * handleNewAlrotroResult.
     */
    fun pay(ctx: Activity, paymentParams: PaymentParams) {
        Debug.d(TAG, "pay() is called")

        isRefundRequest = false

        // The app version goes into the Vendor block and falls back to "Undefined" if the package
        // lookup fails.
        val versionName = try {
            val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.e("AboutDialog", "NameNotFoundException", e)
            "Undefined"
        }
        val MONEY = 100.0f

        // The amount is converted to whole cents, so 12.5 becomes 1250.
        val transactionRequest = TransactionRequest(
            Math.round(paymentParams.amount * MONEY),
            null,
            MerchantAccount.getInstance().currency.code,
            Customer("", "", paymentParams.mail, paymentParams.phone),
            0,
            "card",
            null,
            null,
            paymentParams.document,
            "debit",
            Vendor(ctx.getString(R.string.app_name), versionName))
        // Encoding keeps the JSON intact as the single data query parameter.
        val param = Uri.encode(Gson().toJson(transactionRequest))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alrotro://com.alrotro.macewindu/v4/payment?data=$param")
        // Refunds use the same request code, so only isRefundRequest tells the two results apart.
        ctx.startActivityForResult(intent, RequestCodeManager.PAY_WITH_ALROTRO_INTENT_CODE)
    }

    /**
     * Builds the same request as pay, but with the "reversal" operation and the refund flag set.
     */
    fun refund(ctx: Activity, paymentParams: PaymentParams) {
        Debug.d(TAG, "refund() is called")

        isRefundRequest = true

        val versionName = try {
            val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.e("AboutDialog", "NameNotFoundException", e)
            "Undefined"
        }

        val MONEY = 100.0f

        val transactionRequest = TransactionRequest(
            Math.round(paymentParams.amount * MONEY),
            null,
            MerchantAccount.getInstance().currency.code,
            Customer("", "", paymentParams.mail, paymentParams.phone),
            0,
            "card",
            null,
            null,
            paymentParams.document,
            "reversal",
            Vendor(ctx.getString(R.string.app_name), versionName))
        val param = Uri.encode(Gson().toJson(transactionRequest))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alrotro://com.alrotro.macewindu/v4/payment?data=$param")
        ctx.startActivityForResult(intent, RequestCodeManager.PAY_WITH_ALROTRO_INTENT_CODE)
    }

    /**
     * Sends the command bytes of the last document task, hex-encoded and tagged "escpos", to the
     * external app's print endpoint, and expects no result back.
     */
    fun print(ctx: Context, documentManager: DocumentManager) {
        Debug.d(TAG, "print() is called")

        val printRequest = PrintRequest("escpos", Tools.bytesToHex(documentManager.lastDocumentTask.iCommandBuilder.commands))
        val param = Uri.encode(Gson().toJson(printRequest))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alrotro://com.alrotro.macewindu/v4/print?data=$param")
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ctx.startActivity(intent, Bundle())
    }

    companion object {
        @JvmStatic
        fun isAlrotroAppInstalled(ctx: Context): Boolean {
            return Tools.isApplicationInstalled(ctx, PACKAGE_ALROTRO_ANDROID)
        }

        /**
         * Created lazily on first call and then reused, so the refund flag persists across calls.
         */
        @JvmStatic
        fun getInstance(): AlrotroManager {
            if (instance == null) {
                instance = AlrotroManager()
            }
            return instance!!
        }

        private var instance: AlrotroManager? = null

        private const val TAG = "AlrotroManager"

        private const val PACKAGE_ALROTRO_ANDROID = "com.alrotro.macewindu"
    }
}
