/*
 * Turns a myPOS payment result into stored records and reports the outcome through a RunnableArg,
 * and reads the last transaction from an external content provider. handleMyPosResponse stores a
 * CBReceipt whose text comes from buildReceipt, adds a Movement for approved non-zero amounts,
 * then calls success or failed. buildReceipt depends on the ctx property and on device info in the
 * account database.
 */
package com.velrelin.mypos

import android.app.Activity
import android.net.Uri
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.payment.Movement
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.CreditCardPaymentManager
import com.velrelin.PaymentParams
import com.velrelin.PaymentResult
import com.velrelin.RunnableArg
import java.util.ArrayList

/**
 * The ctx property serves buildReceipt and getLastTransaction; handleMyPosResponse takes its own
 * ctx argument, which only the toast uses.
 */
open class MyPosTools(var ctx: Activity) {



    fun handleMyPosResponse(
        ctx: Activity,
        paymentParams: PaymentParams?,
        runnable: RunnableArg,
        bundles: ArrayList<String>,
        refund: Boolean,
        myPosResponse: MyPosResponse?
    ) {
        Debug.d(MyPosPayment.TAG, "handleMyPosResponse() is called")

        // A null response returns without storing anything and without calling success or failed.
        if (myPosResponse == null) {
            return
        }

        if (myPosResponse.transactionApproved) {

            // paymentParams and referenceNumber are dereferenced with !!, so a null throws before
            // anything is stored. A refund stores the amount negated: a 12.5 refund is recorded as
            // -12.5.
            MyApplication.getInstance().database.cbReceiptHelper.insert(
                CBReceipt(
                    paymentParams!!.idNote,
                    paymentParams.document,
                    if (refund) -myPosResponse.amountFloat else myPosResponse.amountFloat,
                    buildReceipt(myPosResponse, myPosResponse.transactionApproved),
                    "",
                    Tools.implode(", ", bundles),
                    CreditCardPaymentManager.CBReceiptType.MYPOS_SUCCESS,
                    myPosResponse.tipAmountFloat,
                    myPosResponse.referenceNumber!!
                ), true
            )

            // A zero amount gives success with an empty list; otherwise one Movement carries the
            // unsigned amount plus a direction of 1 or -1, so the 12.5 refund becomes 12.5 with
            // -1.
            if (myPosResponse.amountFloat != 0f) {
                val movement = Movement(
                    1,
                    if (refund) -1 else 1,
                    paymentParams.paymentMean,
                    myPosResponse.amountFloat,
                    Tools.now(),
                    paymentParams.serviceDate,
                    myPosResponse.referenceNumber,
                    MyApplication.getInstance().userLogManager.loggedOperatorID,
                    null
                )
                movement.tips = myPosResponse.tipAmountFloat
                runnable.success(PaymentResult(ArrayList<Movement>()).apply { movements.add(movement) })
            } else {
                runnable.success(PaymentResult(ArrayList<Movement>()))
            }
        } else {
            // The refused path stores an error receipt with tip 0 and the amount unsigned even for
            // a refund, then calls failed with null.
            Toast.makeText(ctx.applicationContext, R.string.transaction_ko, Toast.LENGTH_LONG)
                .show()
            MyApplication.getInstance().database.cbReceiptHelper.insert(
                CBReceipt(
                    paymentParams!!.idNote,
                    paymentParams.document,
                    myPosResponse.amountFloat,
                    buildReceipt(myPosResponse, myPosResponse.transactionApproved),
                    "",
                    Tools.implode(", ", bundles),
                    CreditCardPaymentManager.CBReceiptType.MYPOS_ERROR,
                    0f,
                    myPosResponse.referenceNumber!!
                ), true
            )

            runnable.failed(null)
        }
    }



    /**
     * Returns an empty string unless the device info has both merchantData.billingDescriptor and
     * merchantData.merchantID; transaction_approved only chooses the APPROVED or REFUSED label.
     */
    fun buildReceipt(myPosResponse: MyPosResponse, transaction_approved: Boolean): String {

        val myPosDeviceInfo = MyApplication.getInstance().database.accountHelper.deviceInfo

        val appRoved = if (transaction_approved) "APPROVED" else "REFUSED"

        val builder = StringBuilder()

        if (myPosDeviceInfo.has("merchantData.billingDescriptor") && myPosDeviceInfo.has("merchantData.merchantID")) {

            builder.append("DBA: " + myPosDeviceInfo.get("merchantData.billingDescriptor").asString)
            builder.append("\n\r")
            builder.append("MID: " + myPosDeviceInfo.get("merchantData.merchantID").asString)
            builder.append("\n\r")
            builder.append("TDI:" + myPosDeviceInfo.get("tid").asString)
            builder.append("\n\r")
            builder.append(myPosDeviceInfo.get("merchantData.addressLine1"))
            builder.append("\n\r")
            // Prints amount plus tip formatted by Tools.roundDecimals with the currency appended
            // directly, so amount 10.0 and tip 2.0 in CHF print the formatted 12.0 followed by
            // CHF.
            builder.append(appRoved + " " + myPosResponse.dateTime + "  " + Tools.roundDecimals(
                ctx,
                myPosResponse.amount + myPosResponse.tipAmount
            ) + myPosResponse.currency)
            builder.append("\n\r")
            builder.append(myPosResponse.applicationName + "  " + myPosResponse.cardBrand + "  " + myPosResponse.pan)
            builder.append("\n\r")
            builder.append("" + myPosResponse.stan + "/AUTH.CODE " + myPosResponse.authorizationCode)
            builder.append("\n\r")
            builder.append("RNN / AID " + myPosResponse.aid + " / CVM " + myPosResponse.cvm)
            builder.append("\n\r")
            // fromCursor and fromTwintBundle always leave the name empty, so only Bundle results
            // can add this line.
            if (myPosResponse.carholderName != null && myPosResponse.carholderName.isNotEmpty()) {
                builder.append(myPosResponse.carholderName)
                builder.append("\n\r")
            }
            // Leaves empty lines after a SIGNATURE label.
            if (myPosResponse.signatureRequired) {
                builder.append("\n\rSIGNATURE :\n\r\n\r\n\r\n\r")
            }
        }
        return builder.toString()
    }

    fun getLastTransaction(): MyPosResponse? {
        Debug.d(MyPosPayment.TAG, "getLastTransaction() is called")

        // The projection lists exactly the columns fromCursor reads; dropping one makes fromCursor
        // throw.
        val uri =
            Uri.parse("content://com.fenlalio.providers.LastTransactionProvider/last_transaction")
        val contentResolver = ctx.contentResolver
        val cursor = contentResolver.query(uri, arrayOf<String?>(
            "amount",
            "currency",
            "reference_number",
            "reference_number_type",
            "operator_code",
            "response_code",
            "stan",
            "date_time",
            "authorization_code",
            "card_brand",
            "transaction_approved",
            "cvm",
            "transaction_type",
            "rrn"
        ), null, null, null)

        // A null cursor from query is returned to the caller as a null result.
        if (cursor == null) {
            return null
        }

        // A fresh cursor sits before the first row, so it must be moved onto a row before
        // fromCursor reads it.
        cursor.moveToFirst()

        val myPosResponse = MyPosResponse.fromCursor(cursor)
        Debug.d(MyPosPayment.TAG, "myPosResponse = " + myPosResponse.referenceNumber)

        // The response keeps no reference to the cursor, so the cursor can be closed once the
        // response is built.
        if (!cursor.isClosed) {
            cursor.close()
        }

        return myPosResponse
    }
}
