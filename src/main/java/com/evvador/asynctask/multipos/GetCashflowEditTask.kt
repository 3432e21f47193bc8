/*
 * Fetches a single cash-flow edit record for a date string, either from a multi-POS server over a
 * WebSocket or from the local payment database. launch chooses the path: with an active multi-POS
 * client it shows a progress dialog, sends a request and later parses the reply on the UI thread.
 * Otherwise it reads the database and calls onSuccess synchronously. Subclasses receive the
 * outcome through onSuccess or onError, and onError always gets an empty code.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.R
import com.evvador.datas.CashFlowEdit
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

abstract class GetCashflowEditTask {
    private var progressDialog: ProgressDialog? = null
    fun launch(ctx: Activity, getDateString: String) {
        Debug.d(TAG, "launch() is called / getDateString = $getDateString")
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog = ProgressDialog(ctx, null)
            progressDialog!!.withIcon(R.drawable.ic_multipos)
            progressDialog!!.show()
            val task = object : WebSocketTask(WebSocketTask.getCashflowEdit(ctx, getDateString)) {
                override fun onResponseCallback(string: JsonObject?) {

                    ctx.runOnUiThread {
                        Debug.d(TAG, string.toString())
                        // The dialog is closed before parsing, so it disappears whether parsing
                        // succeeds or fails. The check skips this once the activity is destroyed.
                        if (!ctx.isDestroyed && progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        try {
                            // Only fields marked with Gson's Expose annotation are filled. A null
                            // reply or a missing "response" object throws inside this try and ends
                            // in onError.
                            val builder = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                            val gson = builder.create()
                            val cashFlowEdit = gson.fromJson(
                                string!!.getAsJsonObject("response").toString(),
                                CashFlowEdit::class.java
                            )
                            onSuccess(cashFlowEdit)
                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception " + e.message)
                            onError("")
                        }
                    }
                }
            }
            // With no client service available, nothing is sent and the dialog just shown is
            // closed again.
            if (MyApplication.getInstance().multiposClientservice != null) MyApplication.getInstance().multiposClientservice!!
                .sendTask(ctx.applicationContext, task)
            else {
                progressDialog!!.dismiss()
                onError("")
            }
        } else {
            // The local path never shows a dialog and never calls onError.
            onSuccess(get(ctx, getDateString))
        }
    }

    abstract fun onSuccess(cashFlowEdit: CashFlowEdit)
    abstract fun onError(code: String)

    companion object {
        private const val TAG = "GetCashflowHistoryTask"
        @JvmStatic
        fun get(ctx: Context?, getDateString: String): CashFlowEdit {
            return MyApplication.getInstance().database.paymentHelper.get(2, getDateString)
        }
    }
}
