/*
 * Handles the server's reply to a GetTicketTask request on the UI thread, parsing the "response"
 * object into a NoteTicket from its @Expose fields only and passing it to the task's onSuccess, or
 * calling onError.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.datas.NoteTicket
import com.evvador.utility.Debug
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

class GetTicketTaskWebSocketTask internal constructor(
    private val ctx: Activity,
    private val task: GetTicketTask,
    request: JsonObject
) : WebSocketTask(request) {

    override fun onResponseCallback(jsonObject: JsonObject?) {
        ctx.runOnUiThread {
            try {
                val gsonBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                // A null reply fails the !! check and a missing "response" object throws; both are
                // caught below and end in onError.
                val noteTicket: NoteTicket? = gsonBuilder.fromJson(
                    jsonObject!!.getAsJsonObject("response").toString(),
                    NoteTicket::class.java
                )
                if (noteTicket != null)
                    task.onSuccess(noteTicket)
                else
                    task.onError()
            } catch (e: java.lang.Exception) {
                Debug.e("GetTicketTask", "Exception " + e.message)
                task.onError()
            }
        }
    }
}
