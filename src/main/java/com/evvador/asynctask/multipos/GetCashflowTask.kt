/*
 * Builds cash-flow rows, one MovementDisplayItem per payment mean, either locally or by asking a
 * multi-POS server. launch sends a WebSocket request when a multi-POS client is active and
 * deserializes response.list on the UI thread. Otherwise it calls the companion get with the
 * current service and returns the rows synchronously. get collects the payment means to show, then
 * reads each mean's total amount, cash-fund info and automatic output from the database. A
 * paymentMean of 0 selects every mean.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.R
import com.evvador.datas.Service
import com.evvador.datas.payment.MovementConstant
import com.evvador.datas.payment.PaymentMean
import com.evvador.dialogs.ProgressDialog
import com.evvador.manager.MovementDisplayManager.MovementDisplayItem
import com.evvador.manager.ServiceManager
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.common.reflect.TypeToken
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.lang.reflect.Type

abstract class GetCashflowTask {
    private var progressDialog: ProgressDialog? = null

    constructor()

    /**
     * A dialog given here is replaced on the remote path of launch, which always creates its own.
     */
    constructor(progressDialog: ProgressDialog?) {
        this.progressDialog = progressDialog
    }

    fun launch(ctx: Activity, pm: Long) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog = ProgressDialog(ctx, null)
            progressDialog!!.withIcon(R.drawable.ic_multipos)
            progressDialog!!.show()
            val task = object : WebSocketTask(WebSocketTask.getCashflow(ctx, pm)) {
                override fun onResponseCallback(string: JsonObject?) {
                    ctx.runOnUiThread {
                        if (!ctx.isDestroyed && progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        try {
                            // Stays null when the server's list is empty, which makes the check
                            // below report onError rather than success with no rows.
                            var movementDisplayItems: ArrayList<MovementDisplayItem>? = null
                            if (string!!.getAsJsonObject("response")
                                    .getAsJsonArray("list").size() > 0
                            ) {
                                val builder = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                val gson = builder.create()
                                val type: Type =
                                    object : TypeToken<ArrayList<MovementDisplayItem>>() {}.type
                                movementDisplayItems = gson.fromJson(
                                    string.getAsJsonObject("response").getAsJsonArray("list")
                                        .toString(), type
                                )
                            }
                            if (movementDisplayItems != null) {
                                Debug.d("GetCashflowTask", string.toString())
                                Debug.d("GetCashflowTask", "movementDisplayItems = " + movementDisplayItems.size)
                                onSuccess(movementDisplayItems)
                            } else onError("")
                        } catch (e: Exception) {
                            Debug.e("GetCashflowTask", "Exception " + e.message)
                            onError("")
                        }
                    }
                }
            }
            if (MyApplication.getInstance().multiposClientservice != null) MyApplication.getInstance().multiposClientservice!!
                .sendTask(ctx.applicationContext, task)
            else {
                progressDialog!!.dismiss()
                onError("")
            }
        } else {
            // The local path builds rows for the service ServiceManager reports as current,
            // synchronously and without a dialog.
            onSuccess(
                get(
                    ctx,
                    ServiceManager.getInstance().current,
                    pm
                )
            )
        }
    }

    abstract fun onSuccess(movementDisplayItems: ArrayList<MovementDisplayItem>)
    abstract fun onError(code: String)

    companion object {
        private const val TAG = "GetCashflowTask"
        @JvmStatic
        fun get(ctx: Context?, getCurrent: Service, paymentMean: Long): ArrayList<MovementDisplayItem> {
            val movementDisplayItems = ArrayList<MovementDisplayItem>()
            val paymentMeans = ArrayList<PaymentMean>()
            if (paymentMean != 0L) {
                paymentMeans.add(
                    MovementConstant.getStaticPaymentMean(ctx, paymentMean)
                )
            } else {
                paymentMeans.addAll(getAllForCashflow(ctx))
            }
            for (mean in paymentMeans) {
                // The total is the amount recorded for this mean on the date of the given service,
                // so rows change with the service passed in.
                val totalAmount = MyApplication.getInstance().database.paymentHelper.getAmount(
                    mean.id,
                    getCurrent.date
                )
                val cashInfo = MyApplication.getInstance().database.cashFundHelper[mean.id]
                val autoOutput = MyApplication.getInstance().database.cashFundHelper
                    .getAutomaticOutput(ctx, mean.id)
                // Each row bundles the mean, the service, the total, the cash-fund record and the
                // automatic output for that mean.
                movementDisplayItems.add(
                    MovementDisplayItem(
                        mean,
                        getCurrent,
                        totalAmount,
                        cashInfo,
                        autoOutput
                    )
                )
            }
            return movementDisplayItems
        }

        // Static cash-flow output means come first, then the means from the database helper's
        // indexed get with false.
        fun getAllForCashflow(ctx: Context?): ArrayList<PaymentMean> {
            val paymentMeans = ArrayList<PaymentMean>()
            paymentMeans.addAll(
                MovementConstant.getStaticforOutputCashflow(ctx)
            )
            paymentMeans.addAll(MyApplication.getInstance().database.paymentMeanHelper[false])
            return paymentMeans
        }
    }
}
