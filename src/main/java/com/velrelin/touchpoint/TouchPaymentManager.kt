/*
 * Starts a card payment through the external TouchPoint app and turns its outcome into a
 * PaymentResult for the caller. A shared instance stores the PaymentParams in pay(), then runs
 * TouchPointTrans on a background thread. On success it saves a CBReceipt when a reference comes
 * back and then calls handleResult on the UI thread. handleResult builds one Movement from the
 * stored params and passes it to runnable.success, while a failure calls runnable.failed(null) on
 * the UI thread. isEligible only checks that the TouchPoint package is installed.
 */
package com.velrelin.touchpoint

import android.app.Activity
import android.content.Context
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.payment.Movement
import com.evvador.datas.payment.PaymentMean
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.CreditCardPaymentManager
import com.velrelin.PaymentParams
import com.velrelin.PaymentResult
import com.velrelin.RunnableArg
import com.welvimex.linklib.OnTouchPointTransListener
import com.welvimex.linklib.TouchPointTrans
import com.welvimex.linklib.TppResolver

class TouchPaymentManager {

    var paymentParams : PaymentParams? = null

    companion object {
        val packageName = "com.welvimex.touchpoint"
        val TAG = "TouchPaymentManager"

        protected var mInstance: TouchPaymentManager? = null
        /**
         * Creates the instance on the first call and returns that same one afterwards, so
         * paymentParams is shared by every caller.
         */
        fun getInstance(): TouchPaymentManager {
            if(mInstance == null){
                mInstance = TouchPaymentManager()
            }
            return mInstance!!
        }

        fun isEligible(ctx: Context): Boolean {
            val result = Tools.isApplicationInstalled(ctx, packageName)

            Debug.d(TAG, "isEligible() is called = $result")
            return result
        }
    }

    fun pay(activity: Activity, p: PaymentParams, runnable: RunnableArg) {
        Debug.e(TAG, "pay() is called")

        // The success callback and handleResult read this field rather than p, so they use the
        // values from the most recent pay() call.
        paymentParams = p

        val touchPointTrans = TouchPointTrans()

        var currency = MerchantAccount.getInstance().currency.code
        // In debug builds the merchant currency code is replaced by ZAR before the transaction
        // starts.
        if (Debug.debug) {

            currency = "ZAR"
        }

        // Log the currencies known to the TouchPoint app
        if(Debug.debug) {
            val tppResolver = TppResolver()
            for(currencyInfo in tppResolver.getCurrencyInfos(activity)) {
                Debug.d(TAG, "$currencyInfo")
            }
        }


        val thread = Thread {
            kotlin.run {

                Debug.e(TAG, "touchPointTrans start / currency = $currency / amount = ${p.amount.toDouble()}" )
                // The amount is converted to Double and sent with the currency code; results come
                // back through the listener below.
                touchPointTrans.start(activity, p.amount.toDouble(), currency,
                    object :  OnTouchPointTransListener {
                        override fun onSuccess(ref: String?) {
                            Debug.d(TAG, "trans success")
                            // A receipt is stored only when a non-null reference is returned, but
                            // handleResult still runs when the reference is null.
                            ref?.let {
                                Debug.d(TAG, "ref = $ref")

                                MyApplication.getInstance().database.cbReceiptHelper.insert(CBReceipt(paymentParams!!.idNote, paymentParams!!.document, paymentParams!!.amount, ref, "", "", CreditCardPaymentManager.CBReceiptType.TOUCH_POINT_SUCCESS, paymentParams!!.tips, ""), false)
                            }

                            activity.runOnUiThread {
                                handleResult(activity, p, runnable)
                            }

                        }

                        override fun onFail(code: Int, msg: String) {
                            Debug.e(TAG, "TouchPoint trans fail, code=$code,msg=$msg")
                            activity.runOnUiThread {
                                runnable.failed(null)
                            }
                        }

                    })
            }
        }
        thread.start()


    }

    fun handleResult(ctx: Context, p: PaymentParams, runnable: RunnableArg) {
        val amount: Float = paymentParams!!.amount
        // The movement's sign follows the amount, so -12.5 gives -1 and both 0 and 12.5 give 1.
        val signMovement = if (amount < 0) -1 else 1
        val paymentMode: PaymentMean = paymentParams!!.paymentMean
        val now: String = Tools.now()
        val serviceDate: String = paymentParams!!.serviceDate
        val idEmployee: Long = paymentParams!!.idOperator
        val id = 1

        // The movement pairs the signed amount with the current time from Tools.now() and the
        // service date and operator taken from the stored params.
        val cardMovement: Movement =
            Movement(id, signMovement, paymentMode, amount, now, serviceDate, "", idEmployee, null)
        var movements = ArrayList<Movement>()

        val result = PaymentResult(movements)

        result.movements.add(cardMovement)

        runnable.success(result)

    }
}
