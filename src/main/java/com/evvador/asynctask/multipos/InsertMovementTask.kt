/*
 * Records a cash movement against a payment mean and reports the fund value before and after it.
 * When the multipos client is active, the movement is serialized into an "add movement" request.
 * The server's reply must carry response.movement, old_value and new_value, which feed onSuccess;
 * any missing piece ends in onError. Without the client, the fund value is read from the local
 * database, the movement is inserted through the payment helper, and the fund value is read again.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.R
import com.evvador.datas.payment.Movement
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

abstract class InsertMovementTask private constructor() {

    companion object {
        private const val TAG = "InsertMovementTask"
    }

    /**
     * Nullable because the caller may pass null; the remote branch of launch always replaces it
     * with a new dialog.
     */
    private var progressDialog: ProgressDialog? = null

    constructor(progressDialog: ProgressDialog?) : this() {
        this.progressDialog = progressDialog
    }

    abstract fun onSuccess(movement: Movement, oldValue: Float, newValue: Float)
    abstract fun onError()

    private fun getSave(movement: Movement): JsonObject {
        val jsonObject = JsonObject()
        try {
            jsonObject.addProperty("action", "add")
            jsonObject.addProperty("type", "movement")

            val gsonBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            jsonObject.add("movement", gsonBuilder.toJsonTree(movement).asJsonObject)
            Debug.d(TAG, "jsonObject $jsonObject")
        } catch (e: Exception){
            Debug.e(TAG, "Exception " + e.message)
        }
        return jsonObject
    }

    fun launch(ctx: Activity, id: Long, movement: Movement, cashflow: Boolean) {
        Debug.d(TAG, "launch() is called")
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog = ProgressDialog(ctx, null)
            progressDialog?.withIcon(R.drawable.ic_multipos)
            progressDialog?.show()

            val getNote = getSave(movement)

            val webSocketTask: WebSocketTask = object : WebSocketTask(getNote) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    ctx.runOnUiThread {
                        // The null check is required because the field is a nullable var, and
                        // dismiss is skipped once the activity is destroyed.
                        if (!ctx.isDestroyed && progressDialog != null) {
                            if (progressDialog!!.isShowing) progressDialog!!.dismiss()
                        }
                        try {
                            Debug.d(TAG, "$jsonObject")
                            val gsonBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            // A null reply, or a missing "response" or "movement" object, throws
                            // and is caught below as onError.
                            val mvt = gsonBuilder.fromJson(jsonObject!!.getAsJsonObject("response").getAsJsonObject("movement").toString(), Movement::class.java)
                            if (mvt != null) {
                                // Both values are read as floats: a response with
                                // "old_value":100.0 and "new_value":120.5 yields onSuccess(mvt,
                                // 100.0, 120.5). If either key is missing, get returns null, and
                                // .asFloat throws into the catch.
                                onSuccess(mvt, jsonObject.getAsJsonObject("response").get("old_value").asFloat, jsonObject.getAsJsonObject("response").get("new_value").asFloat)
                            } else {
                                onError()
                            }
                        } catch (e: java.lang.Exception) {
                            Debug.e(TAG, "Exception " + e.message)
                            onError()
                        }
                    }
                }
            }
            if (MyApplication.getInstance().multiposClientservice != null) {
                MyApplication.getInstance().multiposClientservice.sendTask(ctx.applicationContext, webSocketTask)
            } else {
                // Without a client service nothing is sent, so the dialog is closed and the error
                // is reported immediately.
                progressDialog?.dismiss()
                onError()
            }

        } else {
            // The fund is read before the insert, so the two values passed to onSuccess bracket
            // the effect of this movement.
            val oldFundValue = MyApplication.getInstance().database.cashFundHelper.get(movement.paymentMean.id)
            val id = MyApplication.getInstance().database.paymentHelper.insert(ctx, -99, movement, true)
            // Only a positive id counts as success; it is written back into the movement before
            // onSuccess re-reads the fund value.
            if (id > 0) {
                movement.id = id
                onSuccess(movement, oldFundValue, MyApplication.getInstance().database.cashFundHelper.get(movement.paymentMean.id))
            } else onError()
        }
    }

}
