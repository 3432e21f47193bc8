/*
 * Sends a note ticket's lines to the cloud stock endpoint as a POST while a progress dialog is
 * shown. execute shows the dialog and then passes doInBackground, onPostExecute and an error
 * handler to Observable.fromCallable. The dialog is dismissed both on the result path and on the
 * error path. doInBackground builds the body from the ticket details and the point-of-sale id.
 * onPostExecute hands a non-null reply to the subclass's onSuccess.
 */
package com.evvador.asynctask.stocks

import android.app.Activity
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Mise à jour des stocks le cloud
 *
 */
abstract class AddStockTask(private val ctx: Activity, private val noteTicket: NoteTicket) {

    /**
     * Assigned in the init block at the end of the class from the activity passed in.
     */
    private val progressDialog: ProgressDialog
    @Throws(JSONException::class)
    abstract fun onSuccess(response: JSONObject)

    fun execute() {
        Debug.d(TAG, "execute() is called")
        progressDialog.show()
        // The error handler is the only place that shows the sync failure toast.
        Observable.fromCallable( { doInBackground() }, { result -> onPostExecute(result) }, {throwable ->
            Debug.e(TAG, "Throwable " + throwable.message)
            progressDialog.dismiss()
            Toast.makeText(
                ctx.applicationContext,
                ctx.getString(R.string.error_synchronize),
                Toast.LENGTH_LONG
            ).show()
        })
    }

    protected fun doInBackground(): JSONObject? {
        Debug.d(TAG, "doInBackground() send is called")

        val connection =  MyHttpConnection(ctx, TIMEOUT)

        try {
            val jsonObject = JSONObject()
            val list = JSONArray()

            for (item in noteTicket.details) {
                val jsonObjectItem = JSONObject()
                jsonObjectItem.put("id_product", item.orderable.id)
                // The sent quantity is the product of item.quantity and item.quantityDecimal.
                jsonObjectItem.put("quantity_decimal", item.quantity * item.quantityDecimal)
                jsonObjectItem.put("unit_ht", item.orderable.basePrice)
                jsonObjectItem.put("comment", item.comment)
                jsonObjectItem.put("parts", item.orderable.points)
                list.put(jsonObjectItem)
            }

            jsonObject.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
            jsonObject.put("comment", "")
            jsonObject.put("list", list)
            // The supplier, stock type and reset flag are sent only when the ticket has a client.
            // They reuse the ticket's level and isReverse values.
            if(noteTicket.client != null) {
                val client = noteTicket.client!!
                jsonObject.put("id_supplier", client.id)
                jsonObject.put("stock_type", noteTicket.level)
                jsonObject.put("reset_all", noteTicket.isReverse)
            }

            // The point-of-sale id appears both in the URL path and in the body.
            val getStockCloud = connection.apiFulleApps(ctx, "POST", "/stocks/list/" + MyApplication.getPointOfSaleInfos().id, jsonObject)
            Debug.d(TAG, "getStockCloud $getStockCloud")

            return getStockCloud
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
            // Returning null makes onPostExecute skip onSuccess, so a failure caught here only
            // dismisses the dialog and shows no toast.
            return null
        }
    }

    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")

        progressDialog?.dismiss()

        if(response != null) {
            Debug.d(TAG, response.toString())
            try {
                onSuccess(response)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val TAG = "AddStockTask"
        const val TIMEOUT = 5
    }

    init {
        progressDialog = ProgressDialog(ctx, ctx.getString(R.string.synchronize_stocks))
    }
}
