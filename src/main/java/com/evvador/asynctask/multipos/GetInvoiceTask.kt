/*
 * Loads one invoice by ticket id and reports the result through abstract callbacks that subclasses
 * implement. When the multipos client is active, launch builds a get-invoice request with
 * getInvoice, sends it through the client service, and handles the reply on the main looper
 * through handler. Otherwise it reads the invoice from the local database and calls back at once
 * on the caller's thread.
 */
package com.evvador.asynctask.multipos

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evvador.datas.documents.MyInvoice
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

abstract class GetInvoiceTask(var context: Context) {

    companion object {
        private const val TAG = "GetInvoiceTask"

        /**
         * Builds the request from the action, the type, the logged operator name and the ticket
         * id; if setting a property throws, the partly filled object is still returned.
         */
        fun getInvoice(id: Long): JsonObject {
            val job = JsonObject()
            try {
                job.addProperty("action", "get")
                job.addProperty("type", "invoice")
                job.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
                job.addProperty("id_ticket", id)
            } catch (e: java.lang.Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return job
        }
    }

    /**
     * Must be non-null when the server replies, because the response callback dereferences it with
     * !!.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())

    abstract fun onSuccess(invoice: MyInvoice)
    abstract fun onNotFound()
    abstract fun onError()

    fun launch(idTicket: Long) {
        if (MultiPosClientService.isMultiposClientActive(context)) {
            val task = getInvoice(idTicket)
            // With multipos active but no client service, no request is sent and onError reports
            // it.
            if (MyApplication.getInstance().multiposClientservice == null) {
                onError()
                return
            }
            MyApplication.getInstance().multiposClientservice.sendTask(context.applicationContext, object: WebSocketTask(task) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    this@GetInvoiceTask.handler!!.post {
                        try {
                            // True when the reply has no "response" key or that key holds JSON
                            // null, since a missing key gives null and null != false; a null reply
                            // throws here and ends in onError.
                            if (jsonObject!!.get("response")?.isJsonNull != false) {
                                this@GetInvoiceTask.onNotFound()
                            } else {
                                // Only fields marked with @Expose are read into MyInvoice.
                                val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                val invoice = gson.fromJson<MyInvoice>(jsonObject.getAsJsonObject("response").toString(), MyInvoice::class.java)
                                if (invoice != null) {
                                    this@GetInvoiceTask.onSuccess(invoice)
                                } else {
                                    this@GetInvoiceTask.onError()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            Debug.e(GetInvoiceTask.TAG, "Exception ${e.message}")
                            this@GetInvoiceTask.onError()
                        }
                    }
                }
            })

        } else {
            val item = MyApplication.getInstance().database.invoiceHelper.getByIdTicket(idTicket)
            if (item != null) {
                onSuccess(item)
            } else {
                onNotFound()
            }
        }
    }
}
