/*
 * Checks an order ticket against cloud stock before letting the caller continue through the
 * subclass's onSuccess. execute picks one of three paths from the merchant account and a local
 * preference: a stock check, a note sync only, or an immediate onSuccess. The stock path runs
 * doInBackground off the main thread, then onPostExecute on the main thread. onPostExecute lists
 * the products whose returned stock is negative. If any are listed, continuing waits on a
 * confirmation dialog, while a failed request only shows a toast and then continues.
 */
package com.evvador.asynctask.stocks

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.ConfirmDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.http._NoteSync
import com.evvador.manager.PermissionManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply onSuccess, the continuation after the check; the out-of-stock dialog's onValid
 * does not call it.
 */
abstract class CheckStockTask(private val ctx: AppCompatActivity, private val noteTicket: NoteTicket) {

    /**
     * Set only by the two sync branches of execute, and dismissed on the main thread when their
     * coroutine finishes.
     */
    private var progressDialog: ProgressDialog? = null

    init {
        Debug.d(TAG, "CheckStockTask is called")
    }

    /**
     * Execute the task based on merchant account settings
     */
    fun execute() {
        Debug.d(TAG, "execute() is called")
        // The stock check needs both the stock option and the preference, which counts as true
        // when it was never set.
        if (MerchantAccount.getInstance().hasStockOption() && LocalPreferenceManager.getInstance(ctx).getBoolean(
                LocalPreferenceConstant.STOCK_CLOUD_CHECK_NOTE, true
            )
        ) {
            Debug.d(TAG, "hasStockOption")
            val message = ctx.getString(R.string.synchronize_stocks)
            progressDialog = ProgressDialog(ctx, message)
            progressDialog!!.show()
            
            // GlobalScope is not tied to the activity, and results go back to Dispatchers.Main
            // because dialogs and toasts touch the UI.
            GlobalScope.launch {
                val result = doInBackground()
                withContext(Dispatchers.Main) {
                    progressDialog!!.dismiss()
                    // doInBackground returns null only when building or sending the request threw.
                    // An empty ticket yields an empty array, which ends in onSuccess.
                    if (result != null) {
                        onPostExecute(result)
                    } else {
                        // A failed stock request does not block the flow: the user is told, then
                        // onSuccess runs as if stock were fine.
                        Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                        onSuccess()
                    }
                }
            }
        } else if (MerchantAccount.getInstance().hasSharedNoteOption()) {
            Debug.d(TAG, "hasSharedNoteOption")
            val message = ctx.getString(R.string.synchronize_notes)
            progressDialog = ProgressDialog(ctx, message)
            progressDialog!!.show()
            
            GlobalScope.launch {
                // No connection is passed here, unlike doInBackground, which passes its own
                // MyHttpConnection.
                val result = _NoteSync.send(ctx, null)
                withContext(Dispatchers.Main) {
                    progressDialog!!.dismiss()
                    if (!result) {
                        Debug.d(TAG, "!result")
                        Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show()
                    }
                    // Runs whether or not the sync succeeded; a false result only adds the toast.
                    onSuccess()
                }
            }
        } else {
            Debug.d(TAG, "onSuccess directly")
            onSuccess()
        }
    }

    /**
     * Called on success.
     */
    abstract fun onSuccess()

    /**
     * Recursive method to create JSON details.
     * @param array The JSON array to populate.
     * @param getDetails The list of order details to process.
     */
    private fun createJSONDetail(array: JSONArray, getDetails: List<OrderDetail>) {
        // Works depth-first: each detail is appended, then its attributes right after it, all into
        // one flat array.
        for (detail in getDetails) {
            val product = JSONObject()
            // The sent quantity is the product of both fields, e.g. quantity 3 and quantityDecimal
            // 0.5 give 1.5.
            product.put("quantity_decimal", detail.quantity * detail.quantityDecimal)
            product.put("id_product", detail.orderable.id)
            array.put(product)
            val attributes = detail.attributes
            createJSONDetail(array, attributes)
        }
    }

    /**
     * Runs the network request to check stock.
     */
    protected fun doInBackground(): JSONArray? {
        Debug.d(TAG, "doInBackground() send is called")
        val api = MyHttpConnection(ctx, TIMEOUT)
        var stockJson: JSONArray? = null
        // An empty ticket skips both the note sync and the stock request.
        if (noteTicket.details.isEmpty()) {
            //quit the procedure if the order is empty
            stockJson = JSONArray()
        } else {
            // send notes that haven't been sent
            _NoteSync.send(ctx, api)

            // Builds the body {"note": {"details": [flat lines], "id": idNote}}, after pending
            // notes were sent on the same connection.
            val postData = JSONObject()
            try {
                val productsJSON = JSONArray()
                createJSONDetail(productsJSON, noteTicket.details)

                val nvps = JSONObject()
                nvps.put("details", productsJSON)
                nvps.put("id", noteTicket.idNote)

                postData.put("note", nvps)
                Debug.d(TAG, "nvps$postData")
                Debug.d(TAG, "doInBackground() stocks is called")

                // Posts to /stocks/ followed by the current point of sale id; the reply's "list"
                // array becomes the result.
                val result = api.apiFulleApps(
                    ctx, "POST",
                    "/stocks/" + MyApplication.getPointOfSaleInfos().id,
                    postData
                )

                Debug.d(TAG, "getStockCloud $result")

                stockJson = result.getJSONArray("list")
            } catch (e: Exception) {
                // Any exception, including a missing "list" key, leaves stockJson null, which
                // execute reports with a toast.
                Debug.e(TAG, "Exception " + e.message)
            }
        }

        return stockJson
    }

    /**
     * Handle the result of the stock check.
     * @param result The JSONArray result containing stock info.
     */
    protected fun onPostExecute(result: JSONArray?) {
        Debug.d(TAG, "onPostExecute() is called")

        if (progressDialog != null) {
            progressDialog?.dismiss()
        }

        // A null result does nothing here, not even onSuccess; execute only passes non-null
        // results.
        if (result != null) {
            Debug.d(TAG, result.toString())
            val messageOutOfStock = ArrayList<String>()
            for (i in 0 until result.length()) {
                try {
                    val stockEntry = result.getJSONObject(i)
                    // Negative stock flags the product, e.g. an old_stock of 1 gives the line
                    // "name (quantity_stay text : 1)".
                    if (stockEntry.getDouble("stock") < 0) {
                        messageOutOfStock.add(
                            result.getJSONObject(i).getString("n_product") + " ("
                                    + ctx.getString(R.string.quantity_stay) + " : "
                                    + result.getJSONObject(i).getString("old_stock") + ")"
                        )
                    }
                } catch (e: JSONException) {
                    // A malformed entry is logged and skipped, so on its own it never raises the
                    // dialog.
                    Debug.e(TAG, "JSONException " + e.message)
                }

            }

            if (messageOutOfStock.isEmpty()) {
                onSuccess()
            } else {
                object : ConfirmDialog(
                    R.string.back,
                    R.string.force,
                    ctx.getString(R.string.out_of_stock),
                    Tools.implode("\n", messageOutOfStock),
                    ctx
                ) {
                    /**
                     * Here onSuccess runs only inside the PermissionManager.execute callback for
                     * code 29.
                     */
                    override fun onCancel() {
                        PermissionManager.execute(ctx, 29) {
                            onSuccess()
                        }
                    }

                    /**
                     * Empty, so this choice ends the flow without onSuccess.
                     */
                    override fun onValid() {
                    }
                }.show()
            }
        }
    }

    companion object {
        private const val TAG = "CheckStockTask"
        private const val TIMEOUT = 5
    }
}
