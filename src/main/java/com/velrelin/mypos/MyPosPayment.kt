/*
 * Drives card, Twint and refund transactions through the smartsdk MyPOSAPI and turns the returned
 * Intents into callbacks. Each launcher builds an SDK request from PaymentParams and opens an SDK
 * activity with its own request code. handleResult then receives the returned Intent, logs its
 * extras, and routes status 0 to the inherited handleMyPosResponse and failures to
 * runnable.failed. pay and payTwint first require checkCurrency, which reads the currencyName
 * stored by terminalInfo, so terminalInfo has to have stored device info before a charge can
 * start.
 */
package com.velrelin.mypos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.manager.RequestCodeManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.PaymentParams
import com.velrelin.RunnableArg
import com.branono.devicerecognizer.POSDevices
import com.google.gson.JsonObject
import com.fenlalio.smartsdk.Currency
import com.fenlalio.smartsdk.MyPOSAPI
import com.fenlalio.smartsdk.MyPOSPayment
import com.fenlalio.smartsdk.MyPOSRefund
import com.fenlalio.smartsdk.MyPOSVoid
import java.util.UUID

class MyPosPayment(ctx: Activity) : MyPosTools(ctx) {
    /**
     * The tip goes into the single amount, e.g. amount 10 and tips 2 request 12, and the method
     * returns silently when checkCurrency fails; the SDK's FunctionalityNotSupportedException may
     * propagate to the caller.
     */
    @Throws(com.fenlalio.smartsdk.exceptions.FunctionalityNotSupportedException::class)
    fun payTwint(paymentParams: PaymentParams) {
        if (!checkCurrency()) {
            return
        }
        MyPOSAPI.openTwintPaymentActivity(
            ctx,
            paymentParams.amount + paymentParams.tips,
            getCurrency(),
            RequestCodeManager.PAY_WITH_MYPOS_TWINT_INTENT_CODE
        )
    }

    /**
     * Compares the currencyName saved by terminalInfo with the merchant currency code; a terminal
     * set to CHF and a merchant on EUR gives false, which blocks pay and payTwint.
     */
    fun checkCurrency(): Boolean {
        return MyApplication.getInstance().database.accountHelper.deviceInfo.get(
            "currencyName"
        ).asString == MerchantAccount.instance.currency.code
    }

    /**
     * Same mapping as the Glass variant but with smartsdk's Currency; unlisted codes fall back to
     * EUR.
     */
    fun getCurrency(): Currency {
        return if (MerchantAccount.instance.currency.code == "EUR") {
            Currency.EUR
        } else if (MerchantAccount.instance.currency.code == "CHF") {
            Currency.CHF
        } else if (MerchantAccount.instance.currency.code == "USD") {
            Currency.USD
        } else {
            Currency.EUR
        }
    }

    fun pay(paymentParams: PaymentParams) {
        // A currency mismatch returns before any SDK activity opens, and no callback is invoked.
        if (!checkCurrency()) {
            return
        }
        Debug.d(TAG, "paymentParams.document = " + paymentParams.document)
        val builder = MyPOSPayment.builder()
            .productAmount(paymentParams.amount.toDouble())
            .currency(getCurrency())
            .fixedPinpad(true)
            .foreignTransactionId(UUID.randomUUID().toString())
            .printMerchantReceipt(2)
            .printCustomerReceipt(2)
        // reference is set only for a non-empty document number.
        if (paymentParams.document.length != 0) {
            builder.reference(paymentParams.document, 1)
        }
        // A positive tip turns on tipping mode and is sent apart from the product amount, unlike
        // payTwint, which adds the two.
        if (paymentParams.tips > 0) {
            builder.tippingModeEnabled(true)
            builder.tipAmount(paymentParams.tips.toDouble())
        }
        val payment = builder.build()
        MyPOSAPI.openPaymentActivity(ctx, payment, RequestCodeManager.PAY_WITH_MYPOS_INTENT_CODE)
    }

    fun startVoid(paymentParams: PaymentParams) {
        val mposv = MyPOSVoid.builder()
            .STAN(27)
            .authCode("VISSIM")
            .dateTime("180129123753")
            .build()
        MyPOSAPI.openVoidActivity(ctx, mposv, RequestCodeManager.VOID_WITH_MYPOS_INTENT_CODE, true)
    }

    fun refund(paymentParams: PaymentParams) {
        // Math.abs lets callers pass a negative amount, e.g. -15 refunds 15; no currency check
        // runs before refunding.
        val refund = MyPOSRefund.builder()
            .refundAmount(Math.abs(paymentParams.amount).toDouble())
            .currency(getCurrency())
            .fixedPinpad(true)
            .foreignTransactionId(UUID.randomUUID().toString())
            .printMerchantReceipt(2)
            .printCustomerReceipt(2)
            .build()
        MyPOSAPI.openRefundActivity(ctx, refund, RequestCodeManager.REFUND_WITH_MYPOS_INTENT_CODE)
    }

    /**
     * refund is forwarded to handleMyPosResponse unchanged, and isTwint picks fromTwintBundle,
     * which also receives the Intent, over fromBundle.
     */
    fun handleResult(
            data2: Intent?,
            resultCode: Int,
            paymentParams: PaymentParams?,
            runnable: RunnableArg,
            ctx: Activity,
            refund: Boolean,
            isTwint: Boolean
    ) {
        Debug.d(TAG, "handleResult() is called")
        Debug.d(TAG, "resultCode = $resultCode")
        // Without an Intent, processing stops with no toast and no runnable call.
        if (data2 == null) {
            Debug.traceLog(ctx, MyPosPayment.TAG, "data == null")
            return
        }
        val s = ArrayList<String>()
        s.add("resultCode = $resultCode")
        var bundle: Bundle? = null
        if (data2.extras != null) {
            try {
                // bundle is assigned before the loop, so an exception while logging extras still
                // leaves it available for the status check.
                bundle = data2.extras

                for (key in bundle!!.keySet()) {
                    s.add(key + " = " + bundle.get(key))
                }
            } catch (e2: Exception) {
                Debug.e(TAG, "Exception " + e2.message)
            }
        }
        Debug.traceLog(ctx, MyPosPayment.TAG, com.evvador.tools.Tools.implode(", ", s))
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with no extras shows a cancellation toast but, unlike the failure
            // branches, does not call runnable.failed.
            if (bundle == null) {
                Toast.makeText(ctx.applicationContext, "Transaction cancelled", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            // A missing status defaults to 3, so it goes to the failure branch; statuses other
            // than 0 and 3 produce no toast and no callback.
            val status: Int = bundle.getInt("status", 3)
            if (status == 0) {
                handleMyPosResponse(
                    ctx,
                    paymentParams,
                    runnable,
                    s,
                    refund,
                    if (isTwint) MyPosResponse.fromTwintBundle(data2, bundle) else MyPosResponse.fromBundle(
                        bundle
                    )
                )
            } else if (status == 3) {
                Toast.makeText(ctx.applicationContext, R.string.transaction_ko, Toast.LENGTH_LONG)
                    .show()
                runnable.failed(null)
            }
        } else {
            // Every non-OK result code, including user cancellation, counts as a failed
            // transaction here.
            Toast.makeText(ctx.applicationContext, R.string.transaction_ko, Toast.LENGTH_LONG).show()
            runnable.failed(null)
        }
    }

    companion object {
        val TAG = "MyPosPayment"
        val packageName = "com.fenlalio"
        fun isEligible(ctx: Context?): Boolean {
            // This requires myPOS or NexGo hardware and the com.fenlalio package installed.
            var res: Boolean =
                (POSDevices.isMyPos() || POSDevices.isNexGoDevice()) && com.evvador.tools.Tools.isApplicationInstalled(
                    ctx,
                    MyPosPayment.packageName
                )
            // The result is logged on every check, including calls from terminalInfo.
            Debug.d(MyPosPayment.TAG, "isEligible = $res")
            return res
        }

        fun terminalInfo(activity: Activity) {
            if (!isEligible(activity)) {
                return
            }
            // Only a non-null POS info reaches updateDeviceInfo; a null is just logged.
            MyPOSAPI.registerPOSInfo(
                activity
            ) { posInfo ->
                Debug.d(
                    MyPosPayment.TAG,
                    "registerPOSInfo"
                )
                if (posInfo != null) {
                    // The keys mirror the Glass variant, so checkCurrency reads currencyName the
                    // same way whichever SDK stored it.
                    val deviceInfo = JsonObject()
                    deviceInfo.addProperty("tid", posInfo.getTID())
                    deviceInfo.addProperty("currencyName", posInfo.getCurrencyName())
                    deviceInfo.addProperty("currencyCode", posInfo.getCurrencyCode())
                    deviceInfo.addProperty(
                        "merchantData.merchantID",
                        posInfo.merchantData.merchantID
                    )
                    deviceInfo.addProperty(
                        "merchantData.merchantName",
                        posInfo.merchantData.merchantName
                    )
                    deviceInfo.addProperty(
                        "merchantData.addressLine1",
                        posInfo.merchantData.addressLine1
                    )
                    deviceInfo.addProperty(
                        "merchantData.addressLine2",
                        posInfo.merchantData.addressLine2
                    )
                    deviceInfo.addProperty(
                        "merchantData.billingDescriptor",
                        posInfo.merchantData.billingDescriptor
                    )
                    deviceInfo.addProperty(
                        "merchantData.receiptFooterType",
                        posInfo.merchantData.receiptFooterType
                    )
                    deviceInfo.addProperty(
                        "merchantData.customReceiptRow1",
                        posInfo.merchantData.customReceiptRow1
                    )
                    deviceInfo.addProperty(
                        "merchantData.customReceiptRow2",
                        posInfo.merchantData.customReceiptRow2
                    )
                    MyApplication.getInstance().database.accountHelper.updateDeviceInfo(deviceInfo)
                } else {
                    Debug.d(MyPosPayment.TAG, "POSInfo is null")
                }
            }
        }
    }
}
