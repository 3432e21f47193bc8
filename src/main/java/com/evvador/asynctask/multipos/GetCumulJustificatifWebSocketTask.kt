/*
 * Handles the WebSocket reply for GetCumulJustificatifTask, reporting the cumulative amount on the
 * UI thread or signalling failure.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.utility.Debug
import com.google.gson.JsonObject

internal class GetCumulJustificatifWebSocketTask(
    private val ctx: Activity,
    private val task: GetCumulJustificatifTask,
    jsonObject: JsonObject
) : WebSocketTask(jsonObject) {
    override fun onResponseCallback(jsonObject: JsonObject?) {
        ctx.runOnUiThread {
            // Dismissed before any check, so the dialog closes on every outcome while the activity
            // is alive.
            if (!ctx.isDestroyed) task.progressDialog.dismiss()
            if ((jsonObject == null)) {
                Debug.e("GetCumulJustificatifTask", "jsonObject == null")
                task.onError()
                return@runOnUiThread
            }
            try {
                Debug.d("GetCumulJustificatifTask", jsonObject.toString())
                val aJsonPrimitive = jsonObject.getAsJsonObject("response").getAsJsonPrimitive("amount")
                // The amount is read as text and parsed. For example, "12.5" gives 12.5f, while a
                // missing field or non-numeric text throws and goes to onError.
                task.onSuccess(aJsonPrimitive.asString.toFloat())
            } catch (e: Exception) {
                com.evvador.utility.Debug.e("GetCumulJustificatifTask", e.message)
                task.onError()
            }
        }
    }
}
