/*
 * Handles the server's reply to a GetTicketsTask request by parsing response.list into NoteTicket
 * objects. Parsing runs on whatever thread delivers the callback, and only the onSuccess and
 * onError calls are posted to the UI thread.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.datas.NoteTicket
import com.evvador.utility.Debug
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetTicketsTaskWebSocketTask internal constructor(
    private val ctx: Activity,
    private val task: GetTicketsTask,
    request: JsonObject
) : WebSocketTask(request) {

    override fun onResponseCallback(jsonObject: JsonObject?) {
        try {
            Debug.d("GetTicketsTask", "jsonObject $jsonObject")
            var listNotes: ArrayList<NoteTicket> = ArrayList()
            // An empty list skips parsing, so onSuccess receives an empty list rather than an
            // error. A null reply or a missing "response" or "list" throws instead and ends in
            // onError.
            if (jsonObject!!.getAsJsonObject("response").getAsJsonArray("list").size() > 0)
                // The TypeToken keeps the ArrayList<NoteTicket> element type so Gson builds
                // NoteTicket objects instead of generic maps.
                listNotes = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list").toString(), object : TypeToken<ArrayList<NoteTicket>>() {}.type)

            ctx.runOnUiThread {
                task.onSuccess(listNotes)
            }

        } catch (e: java.lang.Exception) {
            Debug.e("GetTicketsTask", "Exception " + e.message)
            ctx.runOnUiThread { task.onError() }
        }
    }
}
