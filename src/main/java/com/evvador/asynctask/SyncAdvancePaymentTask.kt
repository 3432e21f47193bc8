/*
 * Sends an advance payment to the server and, on success, stores and prints the server's version.
 * execute shows a progress dialog and passes doInBackground to Observable.fromCallable;
 * doInBackground posts the payment. onPostExecute then saves the payment's movements and the
 * payment locally, starts the print service and calls the subclass's onSuccess. The dialog is
 * dismissed on every outcome, and every failure ends in the same error toast.
 */
package com.evvador.asynctask

import android.content.Context
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.payment.AdvancePayment
import com.evvador.datas.payment.Movement
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import org.json.JSONObject

/**
 * reverseMode is only passed on to AdvancePayment.toJSON; advancePayment is a var because
 * doInBackground replaces it with the server's copy.
 */
abstract class SyncAdvancePaymentTask(private val context: Context, private var advancePayment: AdvancePayment, private val reverseMode: Boolean) {
    private val progressDialog: ProgressDialog

    init {
        Debug.d("SyncAdvancePaymentTask", "SyncAdvancePaymentTask is called")
        progressDialog = ProgressDialog(context, context.getString(R.string.synchronization_in_progress))
    }

    fun execute() {
        Debug.d("SyncAdvancePaymentTask", "execute() is called")
        progressDialog.show()
        Observable.fromCallable(
            { doInBackground() },
            { result -> onPostExecute(result) },
            { throwable ->
                Debug.e("SyncAdvancePaymentTask", "Throwable " + throwable.message)
                progressDialog.dismiss()
                Toast.makeText(
                    context.applicationContext,
                    context.getString(R.string.error_synchronize),
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    }

    /**
     * Returns the response only when its code is above zero; a code of zero or below, or any
     * exception such as a missing object or client key, yields null, which onPostExecute treats as
     * failure.
     */
    private fun doInBackground(): JSONObject? {
        Debug.d("SyncAdvancePaymentTask", "doInBackground() is called")
        Debug.d("SyncAdvancePaymentTask", "add() is called")
        try {
            val connection = MyHttpConnection(context)
            val response: JSONObject = connection.apiFulleApps(
                context,
                "POST",
                "/advance_payments",
                advancePayment.toJSON(context, reverseMode)
            )
            Debug.d("SyncAdvancePaymentTask", response.toString())
            if (response.getInt("code") > 0) {
                // Replacing the field means the later steps and onSuccess see the server's record,
                // not the one that was sent.
                advancePayment = AdvancePayment(response.getJSONObject("object"))
                MyApplication.getInstance().getDatabase().clientHelper.insert(response.getJSONObject("client"))
                return response
            }
        } catch (e: Exception) {
            Debug.e("SyncAdvancePaymentTask", e.message)
        }
        return null
    }

    private fun onPostExecute(result: JSONObject?) {
        Debug.d("SyncAdvancePaymentTask", "onPostExecute() is called = $result")
        progressDialog.dismiss()
        if(result != null) {
            // Each movement is inserted first and its new local id is written back, so the ids are
            // set before advancePaymentHelper stores the payment.
            for (movement: Movement in advancePayment.payments) {
                val paymentId: Long = MyApplication.getInstance().getDatabase().paymentHelper.insert(
                    context,
                    -99,
                    movement,
                    true
                )
                movement.id = paymentId
            }
            MyApplication.getInstance().getDatabase().advancePaymentHelper.insert(context, advancePayment)
            // Printing uses the replaced advancePayment, so the printout reflects the server's
            // data.
            PrintServiceManager.getInstance()
                .startService(context.applicationContext, object : PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        printService.advancePayment(advancePayment)
                    }
                })
            onSuccess(advancePayment)
        } else {
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.error_synchronize),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    abstract fun onSuccess(advancePayment: AdvancePayment)

    companion object {
        const val TAG: String = "SyncAdvancePaymentTask"
    }
}
