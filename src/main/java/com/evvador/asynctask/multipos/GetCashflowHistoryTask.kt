package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.R
import com.evvador.dialogs.CashFundHistoryDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.common.reflect.TypeToken
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Loads the cash-fund history list for a payment-mean id, either from a multi-POS server over a
 * WebSocket or from the local cash-fund table. launch shows a progress dialog and sends a request
 * when a multi-POS client is active. The reply handler then runs on the UI thread, closes the
 * dialog, deserializes response.list into CashFundHistory objects and passes them to onSuccess.
 * Without an active client the database list is returned synchronously through onSuccess.
 * Transport or parse failures reach onError with an empty code.
 */
abstract class GetCashflowHistoryTask {
    private var progressDialog: ProgressDialog? = null
    fun launch(ctx: Activity, pm: Long) {
        Debug.d(TAG, "launch() is called / pm = $pm")
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog = ProgressDialog(ctx, null)
            progressDialog!!.withIcon(R.drawable.ic_multipos)
            progressDialog!!.show()
            val task = object : WebSocketTask(WebSocketTask.getCashflowHistory(ctx, pm)) {
                override fun onResponseCallback(string: JsonObject?) {
                    ctx.runOnUiThread {
                        Debug.d(TAG, string.toString())
                        // Starts empty, so a reply whose list has zero entries still reaches
                        // onSuccess with an empty list rather than onError.
                        var cashFundHistories = ArrayList<CashFundHistoryDialog.CashFundHistory>()
                        if (!ctx.isDestroyed && progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        try {
                            // A null reply, or one lacking response or list, throws here and is
                            // handled by the catch below.
                            if (string!!.getAsJsonObject("response")
                                    .getAsJsonArray("list").size() > 0
                            ) {
                                val builder = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                val gson = builder.create()
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds CashFundHistory objects instead of untyped maps.
                                val type: Type =
                                    object : TypeToken<ArrayList<CashFundHistoryDialog.CashFundHistory>>() {}.type
                                cashFundHistories = gson.fromJson<ArrayList<CashFundHistoryDialog.CashFundHistory>>(
                                    string.getAsJsonObject("response").getAsJsonArray("list")
                                        .toString(),
                                    type
                                )
                            }
                            onSuccess(cashFundHistories)
                        } catch (e: Exception) {
                            Debug.e(
                                TAG,
                                "Exception " + e.message
                            )
                            onError("")
                        }
                    }
                }
            }
            // When the client service reference is null, the request is dropped, the dialog is
            // dismissed and onError is reported immediately.
            if (MyApplication.getInstance().multiposClientservice != null) MyApplication.getInstance().multiposClientservice!!
                .sendTask(ctx.applicationContext, task)
            else {
                progressDialog!!.dismiss()
                onError("")
            }
        } else {
            onSuccess(get(ctx, pm))
        }
    }

    abstract fun onSuccess(cashFundHistory: ArrayList<CashFundHistoryDialog.CashFundHistory>)
    abstract fun onError(code: String)

    companion object {
        private const val TAG = "GetCashflowHistoryTask"

        @JvmStatic
        fun get(
            ctx: Context?,
            pm: Long
        ): ArrayList<CashFundHistoryDialog.CashFundHistory> {
            return MyApplication.getInstance().database.cashFundHelper.getAll(pm, true, false)
        }
    }
}
