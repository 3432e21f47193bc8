/*
 * Starts a card payment through the glasssdk MyPOSAPI and reads the Intent it sends back. pay
 * builds a MyPOSPayment from PaymentParams and opens the SDK activity under
 * PAY_WITH_MYPOS_GLASS_INTENT_CODE. handleResult later receives that Intent, logs every extra, and
 * passes a parsed MyPosResponse to the inherited handleMyPosResponse only when status is 0.
 * terminalInfo separately stores terminal details as device info in the account database.
 */
package com.velrelin.mypos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.evvador.datas.account.MerchantAccount
import com.evvador.manager.RequestCodeManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.PaymentParams
import com.velrelin.RunnableArg
import com.google.gson.JsonObject
import com.fenlalio.glasssdk.Currency
import com.fenlalio.glasssdk.MyPOSAPI
import com.fenlalio.glasssdk.MyPOSPayment
import java.util.UUID

class MyPosGlassPayment(ctx: Activity) : MyPosTools(ctx) {
    /**
     * Maps the merchant currency code to the SDK enum; any code besides EUR, CHF and USD, such as
     * GBP, falls back to EUR.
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
        val builder = MyPOSPayment.builder()
            .productAmount(paymentParams.amount.toDouble())
            .currency(getCurrency())
            .foreignTransactionId(UUID.randomUUID().toString())
            .reference(paymentParams.document, 1)
            .printMerchantReceipt(2)
            .printCustomerReceipt(2)
        // Tipping mode is enabled only for a positive tip; a tip of 0 sends the plain product
        // amount.
        if (paymentParams.tips > 0) {
            builder.tippingModeEnabled(true)
            builder.tipAmount(paymentParams.tips.toDouble())
        }
        val payment = builder.build()
        // Nothing is returned here; the outcome arrives later as an activity result with this
        // request code, and it is handleResult that processes it.
        MyPOSAPI.openPaymentActivity(ctx, payment, RequestCodeManager.PAY_WITH_MYPOS_GLASS_INTENT_CODE)
    }

    fun handleResult(
        data2: Intent?,
        resultCode: Int,
        paymentParams: PaymentParams?,
        runnable: RunnableArg,
        ctx: Activity
    ) {
        Debug.d(MyPosPayment.TAG, "handleResult() is called")
        Debug.d(MyPosPayment.TAG, "resultCode = $resultCode")
        // A missing Intent ends processing with no toast and no runnable callback.
        if (data2 == null) {
            Debug.traceLog(ctx, MyPosGlassPayment.TAG, "data == null")
            return
        }
        val s = ArrayList<String>()
        s.add("resultCode = $resultCode")
        var bundle: Bundle? = null
        if (data2.extras != null) {
            try {
                // bundle is assigned before the key dump, so an exception while listing extras is
                // only logged and the bundle is still used below.
                bundle = data2.extras

                for (key in bundle!!.keySet()) {
                    s.add(key + " = " + bundle.get(key))
                }
            } catch (e: Exception) {
                com.evvador.utility.Debug.e(MyPosPayment.TAG, "Exception " + e.message)
            }
        }
        Debug.traceLog(ctx, MyPosPayment.TAG, com.evvador.tools.Tools.implode(", ", s))
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK without extras is shown as a cancellation.
            if (bundle == null) {
                Toast.makeText(ctx, "Transaction cancelled", Toast.LENGTH_SHORT).show()
                return
            }
            // A missing status reads as 3; only status 0 continues, and any other status ends
            // without calling runnable.
            var status = bundle.getInt("status", 3)
            if (status == 0) {
                handleMyPosResponse(
                    ctx,
                    paymentParams,
                    runnable,
                    s,
                    false,
                    MyPosResponse.fromBundle(bundle)
                )
            }
        } else {
            // Any result code other than RESULT_OK only shows the toast; runnable is not called.
            Toast.makeText(ctx, "Transaction cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        val TAG = "MyPosGlassPayment"
        val packageName = "com.fenlalio.top"

        /**
         * Eligibility depends only on the com.fenlalio.top package being installed.
         */
        fun isEligible(ctx: Context?): Boolean {
            return com.evvador.tools.Tools.isApplicationInstalled(ctx, MyPosGlassPayment.packageName)
        }

        /**
         * Gated by MyPosPayment.isEligible, so it needs that class's device check and the
         * com.fenlalio package, not this class's packageName.
         */
        fun terminalInfo(activity: Activity) {
            if (!MyPosPayment.isEligible(activity)) {
                return
            }
            MyPOSAPI.registerPOSInfo(
                activity
            ) { posInfo ->
                if (posInfo != null) {
                    // Flattens the POS info into dotted keys; the currencyName entry is what
                    // MyPosPayment.checkCurrency later compares with the merchant currency.
                    val deviceInfo = JsonObject()
                    deviceInfo.addProperty("tid", posInfo.getTID())
                    deviceInfo.addProperty("currencyName", posInfo.getCurrencyName())
                    deviceInfo.addProperty("currencyCode", posInfo.getCurrencyCode())
                    deviceInfo.addProperty("merchantData.merchantID", posInfo.merchantData.merchantID)
                    deviceInfo.addProperty("merchantData.merchantName", posInfo.merchantData.merchantName)
                    deviceInfo.addProperty("merchantData.addressLine1", posInfo.merchantData.addressLine1)
                    deviceInfo.addProperty("merchantData.addressLine2", posInfo.merchantData.addressLine2)
                    deviceInfo.addProperty("merchantData.billingDescriptor", posInfo.merchantData.billingDescriptor)
                    deviceInfo.addProperty("merchantData.receiptFooterType", posInfo.merchantData.receiptFooterType)
                    deviceInfo.addProperty("merchantData.customReceiptRow1", posInfo.merchantData.customReceiptRow1)
                    deviceInfo.addProperty("merchantData.customReceiptRow2", posInfo.merchantData.customReceiptRow2)
                    MyApplication.getInstance().database.accountHelper.updateDeviceInfo(deviceInfo)
                } else {
                    com.evvador.utility.Debug.d(MyPosPayment.TAG, "POSInfo is null")
                }
            }
        }
    }
}
