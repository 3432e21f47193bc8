/*
 * Merges one note into another, either by sending a join request through the multi-POS WebSocket
 * client or by joining locally with the shared-note database helper. Callers reach the single
 * instance through instance. set, get and reset hold a note id in noteToFusion between calls, and
 * join clears it. join stores the runnable first, then each path feeds an integer code into
 * handleResult. handleResult asks the server service to dispatch all notes, then runs the stored
 * runnable on 1 or shows a client error on -1.
 */
package com.evvador.manager

import android.app.Activity
import com.evvador.R
import com.evvador.asynctask.multipos.WebSocketTask
import com.evvador.datas.OrderDetail
import com.evvador.dialogs.AlertView
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class JoinNoteManager private constructor() {
    /**
     * Holds a note id between calls. 0 means none is set, and it is the value reset restores.
     */
    var noteToFusion: Long = 0
    protected var TAG = JoinNoteManager::class.java.getSimpleName()
    var runnable: Runnable? = null

    fun set(idNote: Long){
        noteToFusion = idNote
    }

    fun get() : Long{
        return noteToFusion
    }

    fun reset(){
        noteToFusion = 0
    }

    fun join(context:Activity, from:Long, to:Long, itemsDetail: List<OrderDetail>?, runnable: Runnable?) {
        // Stored before any check so that handleResult, which may run later from the WebSocket
        // callback, can find it. A second join before the response arrives replaces it.
        this.runnable = runnable
        reset()
        // Joining a note into itself is refused, and by this point noteToFusion has already been
        // cleared.
        if (from == to) {
            AlertView.showError(R.string.join_note_error_same, context)
            return
        }

        if (MultiPosClientService.isMultiposClientActive(context)) {
            Debug.d(TAG, "isMultiposClientActive")
            val jsonObject: JsonObject = getJsonObject(from, to, itemsDetail)
            val task: WebSocketTask = object : WebSocketTask(jsonObject) {
                public override fun onResponseCallback(jsonObject: JsonObject?) {
                    // The response is handled on the UI thread because handleResult may show an
                    // alert or run the runnable. A missing response or code is caught and only
                    // logged.
                    context.runOnUiThread(Runnable {
                        try {
                            Debug.d(TAG, "jsonObject " + jsonObject)
                            val code: Int = jsonObject!!.getAsJsonObject("response").getAsJsonPrimitive("code").getAsInt()
                            handleResult(context, code)
                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception " + e.message)
                        }
                    })
                }
            }
            MyApplication.getInstance().getMultiposClientservice()?.sendTask(context.applicationContext, task)
        } else {
            // joinItems is used when an item list is given, and join when it is null.
            val result : Int = if (itemsDetail != null)
                                    MyApplication.getInstance().database.sharedNoteHelper.joinItems(context, from, to, itemsDetail)
                                else
                                    MyApplication.getInstance().database.sharedNoteHelper.join(context, from, to)
            handleResult(context, result)
        }
    }

    internal fun handleResult(context:Activity, joinResult: Int) {
        MyApplication.getInstance().getMultiposServerService()?.dispatch_all_notes()

        // Codes other than 1 and -1 do nothing beyond the dispatch above.
        when(joinResult){
            1 -> {
                runnable!!.run()
            }
            -1 -> {
                AlertView.showError(R.string.join_note_error_client, context)
            }
        }
    }

    private fun getJsonObject(from: Long, to: Long, itemsDetail: List<OrderDetail>?): JsonObject {
        val jsonObject: JsonObject = JsonObject()
        try {
            jsonObject.addProperty("action", "join")
            jsonObject.addProperty("type", "note")
            jsonObject.addProperty("from", from)
            jsonObject.addProperty("to", to)

            // Item ids are added only for a non-empty list. An empty list therefore sends the same
            // request as null, while the local path still calls joinItems with it.
            if (itemsDetail != null && itemsDetail.isNotEmpty()) {
                val jsonArray: JsonArray = JsonArray()
                for (orderDetail in itemsDetail) {
                    jsonArray.add(orderDetail.id)
                }
                jsonObject.add("itemsDetails", jsonArray)
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
        return jsonObject
    }

    companion object {
        /**
         * lazy delegates to HOLDER, so the single instance is built on first access.
         */
        val instance: JoinNoteManager by lazy { HOLDER.instance }
    }

    // Holds the single instance until it is first requested
    private object HOLDER {
        val instance = JoinNoteManager()
    }
}
