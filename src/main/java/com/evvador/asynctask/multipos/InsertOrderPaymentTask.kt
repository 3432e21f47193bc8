/*
 * Sends the payments of one order and reports the outcome through the abstract onSuccess and
 * onError callbacks. launch picks the route. When the multipos client is active, the payments go
 * as a WebSocketTask to the client service. Otherwise insert posts them over HTTP and
 * onPostExecute reads the reply. Only the HTTP route stores the payments in the local database,
 * using the movements and idOrder that insert saved into the fields. A progress dialog is shown
 * for the whole exchange and dismissed before the callbacks run.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * inserer un paiement vers l'api FullEAparts
 */
abstract class InsertOrderPaymentTask(
    context: Context,
    private var progressDialog: ProgressDialog?
) {

    lateinit var context: Context

    init {
        this.context = context
    }

    /**
     * Set by insert and read by onPostExecute; the WebSocket route in launch never sets them.
     */
    var movements: PaymentArrayList? = null;
    var idOrder: Long = 0;

    /**
     * Bound to the main looper so the WebSocket response is handled on the UI thread, where the
     * dialog is dismissed and the callbacks run.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())

    fun launch(idOrder: Long, movements: PaymentArrayList) {
        Debug.d(TAG, "launch() is called");
        // A new dialog is created on every call, replacing any dialog passed to the constructor.
        progressDialog = ProgressDialog(context, null)
        progressDialog!!.show()
        if(MultiPosClientService.isMultiposClientActive(context)) {
            progressDialog!!.withIcon(R.drawable.ic_multipos)
            val jsonObject = WebSocketTask.getAddOrderPayments(idOrder, movements)
            val webSocketTask: WebSocketTask = object: WebSocketTask(jsonObject) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    handler!!.post {
                        // Dismissing is skipped only when the context is an Activity that is
                        // already destroyed; a context that is not an Activity does not block it.
                        if(progressDialog != null && (context as? Activity)?.isDestroyed != true)
                            if(progressDialog!!.isShowing)
                                progressDialog!!.dismiss()
                        if (jsonObject != null) {
                            val response = jsonObject.getAsJsonObject("response")
                            val code = response["code"].asInt
                            // Any positive code counts as success, so 1 calls onSuccess while 0 or
                            // -1 calls onError.
                            if (code > 0) {
                                this@InsertOrderPaymentTask.onSuccess()
                            } else {
                                this@InsertOrderPaymentTask.onError(R.string.error_retry)
                            }
                        } else {
                            this@InsertOrderPaymentTask.onError(R.string.error_retry)
                        }
                    }
                }
            }
            if (MyApplication.getInstance().multiposClientservice != null) {
                MyApplication.getInstance().multiposClientservice.sendTask(context.applicationContext, webSocketTask)
            } else {
                // Without a client service nothing is sent, so the dialog is closed here and the
                // caller gets error_retry at once.
                progressDialog!!.dismiss()
                onError(R.string.error_retry)
            }
        } else {
            Observable.fromCallable({ insert(idOrder, movements) }, this::onPostExecute)
        }
    }

    /**
     * Must run before onPostExecute, which relies on the fields saved here. The body is
     * {"payments": [...]} with one entry per movement, posted to the order's path; for example,
     * idOrder 42 gives /order_payments/42.
     */
    fun insert(idOrder: Long, m: PaymentArrayList): JSONObject? {
        this.movements = m
        this.idOrder = idOrder

        val jsonArray = JSONArray()
        for (m in this.movements!!) {
            jsonArray.put(m.toJSON());
        }
        val params = JSONObject()
        try {
            params.put("payments", jsonArray)
        } catch (e: JSONException) {
            Debug.e("TakeOrderPaymentActivity", e.message)
        }

        val myHttpConnection = MyHttpConnection(context)
        return myHttpConnection.apiFulleApps(context, "POST", "/order_payments/" + idOrder, params);
    }

    fun onPostExecute(result: JSONObject?) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        // A null result is reported as error_internet_ok, while a reply without a readable code
        // falls into the JSONException branch and error_retry.
        if (result != null) {
            Debug.d(TAG, "onPostExecute = $result");
            try {
                val code = result.getInt("code");
                if (code > 0) {
                    // Each payment is tagged with the order id saved by insert and stored locally,
                    // and this happens only after the server returned a positive code.
                    for (m in movements!!) {
                        m.idOrder = idOrder
                        MyApplication.getInstance().database.paymentHelper.insert(
                            context,
                            -99L,
                            m,
                            true
                        )
                    }
                    Debug.d(TAG, "onSuccess")
                    onSuccess();
                } else {
                    Debug.d(TAG, "onError error_retry")
                    onError(R.string.error_retry);
                }
            } catch (e: JSONException) {
                Debug.e(TAG, "JSONException : " + e.message);
                onError(R.string.error_retry);
            }
        } else {
            Debug.d(TAG, "onError error_internet_ok")
            onError(R.string.error_internet_ok);
        }
    }
    
    abstract fun onSuccess()

    /**
     * @param status le message a afficher à l'utilisateur
     */
    abstract fun onError(status: Int)

    companion object {
        private const val TAG = "InsertMovementTask"
    }
}
