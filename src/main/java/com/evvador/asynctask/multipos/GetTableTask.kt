/*
 * Looks up the shared note for a sale method, a note id and a set of table locations. When the
 * multipos client is active, it asks the server over a websocket, showing a progress dialog while
 * it waits; otherwise it queries the local database. launch builds the request with getNote, wraps
 * it in a WebSocketTask and hands it to the client service. The reply is parsed on the UI thread
 * into a NoteTicket. Subclasses receive the outcome through onSuccess, onNotFound or onError.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The remote branch of launch replaces this dialog with a new one bound to the calling activity,
 * so the one passed in is shown only if the remote branch never runs.
 */
abstract class GetTableTask(private var progressDialog: ProgressDialog) {

    companion object {
        private const val TAG = "GetTableTask"
    }

    abstract fun onSuccess(noteTicket: NoteTicket?)
    abstract fun onNotFound()
    abstract fun onError()

    /**
     * Builds a "get table" request holding the operator name, the locations as a JSON array
     * (locations [3, 4] give "locations":[3,4]) and both ids. If any step throws, the error is
     * logged and the partly filled object is still returned.
     */
    fun getNote(idNote: Long, idSaleMethod: Long, locations: ArrayList<Int>): JsonObject {
        val jsonObject = JsonObject()
        val jsonArray = JsonArray()
        try {
            jsonObject.addProperty("action", "get")
            jsonObject.addProperty("type", "table")
            jsonObject.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)

            locations.forEach {location ->
                jsonArray.add(location)
            }
            jsonObject.add("locations", jsonArray)
            jsonObject.addProperty("id_sale_method", idSaleMethod)
            jsonObject.addProperty("id_note", idNote)
        } catch (e: Exception){
            Debug.e(TAG, "Exception " + e.message)
        }
        return jsonObject
    }

    /**
     * Wraps the single location in a one-element list, so nLocation 5 becomes [5], and delegates
     * to the list overload.
     */
    fun launch(ctx: Activity, idNote: Long, idSaleMethod: Long, nLocation: Int) {
        val locations = ArrayList<Int>()
        locations.add(nLocation)
        launch(ctx, idNote, idSaleMethod, locations)
    }

    fun launch(ctx: Activity, idNote: Long, idSaleMethod: Long, locations: ArrayList<Int>) {
        if(MultiPosClientService.isMultiposClientActive(ctx)){
            // The dismiss calls in the callback and in the no-service branch refer to this new
            // dialog.
            progressDialog = ProgressDialog(ctx, null)
            progressDialog.withIcon(R.drawable.ic_multipos)
            progressDialog.show()

            val getNote = getNote(idNote, idSaleMethod, locations)

            val webSocketTask: WebSocketTask = object : WebSocketTask(getNote) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    ctx.runOnUiThread {
                        // The dialog is not dismissed if the activity is already destroyed, but
                        // the result callbacks still run.
                        if (!ctx.isDestroyed) progressDialog.dismiss()
                        if (jsonObject == null) {
                            Debug.e(TAG, "jsonObject == null")
                            onError()
                            return@runOnUiThread
                        }
                        Debug.e(TAG, "onResponse $jsonObject")
                        try {
                            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            // A missing "response" object or a parse failure throws and ends in
                            // onNotFound, not onError; onError is reserved for a null reply or a
                            // missing service.
                            val noteTicket = gson.fromJson(jsonObject.getAsJsonObject("response").toString(), NoteTicket::class.java)
                            val idNote = noteTicket.idNote
                            onSuccess(noteTicket)
                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception " + e.message)
                            onNotFound()
                        }
                    }
                }
            }
            // Without a client service no request is sent, so the dialog is closed and onError is
            // reported at once.
            if (MyApplication.getInstance().multiposClientservice != null) {
                MyApplication.getInstance().multiposClientservice.sendTask(ctx.applicationContext, webSocketTask)
            } else {
                progressDialog.dismiss()
                onError()
            }
        } else {
            // The local path runs synchronously on the caller's thread with no dialog. The lookup
            // result is passed to the shared-note helper, and a null note gives onNotFound.
            val shared = MyApplication.getInstance().database.sharedNoteAttributeHelper.issetTable(idSaleMethod, locations, idNote)
            val sharedNoteTicket = MyApplication.getInstance().database.sharedNoteHelper.get(shared)
            if (sharedNoteTicket != null)
                onSuccess(sharedNoteTicket)
            else
                onNotFound()
        }
    }
}
