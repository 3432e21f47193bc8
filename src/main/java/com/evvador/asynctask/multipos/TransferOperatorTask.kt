/*
 * Moves notes from one operator to another and reports through onSuccess or onError. When the
 * multipos client is active, launch sends a transfer request over the WebSocket channel and acts
 * on the response code. Otherwise it updates the shared notes table directly and, if a server
 * service is running, calls dispatch_all_notes. The note and both user logs are saved in fields
 * first, because the transferOperator getter builds the request from them.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.datas.NoteTicket
import com.evvador.datas.logs.UserLog
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject

/**
 * transfert d'une note sur un autre operateur
 */
abstract class TransferOperatorTask(private var progressDialog: ProgressDialog?) {
    private var noteTicket: NoteTicket? = null
    private var oldUserLog: UserLog? = null
    private var newUserLog: UserLog? = null

    fun launch(ctx: Activity, oldUserLog: UserLog, newUserLog: UserLog, n: NoteTicket?) {
        Debug.d(TAG, "launch() is called")
        // These must be set before transferOperator is read below, since that getter dereferences
        // both user logs.
        this.noteTicket = n
        this.oldUserLog = oldUserLog
        this.newUserLog = newUserLog
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val jsonObject = transferOperator
            val webSocketTask: WebSocketTask = object : WebSocketTask(jsonObject) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    try {
                        Debug.d(TAG, "jsonObject $jsonObject")
                        // The code is read off the UI thread and only the outcome is posted with
                        // runOnUiThread; a null reply or a missing code throws and ends in
                        // onError.
                        val code = jsonObject!!.getAsJsonObject("response")["code"].asInt
                        ctx.runOnUiThread {
                            if (code > 0) {
                                this@TransferOperatorTask.onSuccess()
                            } else {
                                this@TransferOperatorTask.onError()
                            }
                        }
                    } catch (e: Exception) {
                        Debug.e(TAG, "Exception " + e.message)
                        ctx.runOnUiThread { this@TransferOperatorTask.onError() }
                    }
                }
            }
            if (MyApplication.getInstance().multiposClientservice != null) {
                MyApplication.getInstance().multiposClientservice.sendTask(ctx.applicationContext, webSocketTask)
            } else {
                // Called straight on the caller's thread when no client service exists.
                onError()
            }
        } else {
            // une note au-delà du niveau payable ne peut pas être transférée
            if (noteTicket != null) {
                // This level check applies only on the local route; the WebSocket route sends the
                // request whatever the note's level.
                if (noteTicket!!.level > NoteTicket.PAYABLE) {
                    onError()
                    return
                }
            }

            // Without a note, -1 is passed as the note id, the same value the WebSocket request
            // uses for id_note.
            MyApplication.getInstance().database.sharedNoteHelper.updateOperator(
                oldUserLog.id,
                newUserLog.id,
                if (noteTicket == null) -1L else noteTicket!!.idNote
            )

            // Runs only after the table update, so the dispatch sees the new operator; it is
            // skipped when no server service exists.
            if (MyApplication.getInstance().multiposServerService != null) {
                MyApplication.getInstance().multiposServerService.dispatch_all_notes()
            }
            onSuccess()
        }
    }

    /**
     * succès
     */
    abstract fun onSuccess()

    abstract fun onError()

    /**
     * @return JsonObject
     */
    private val transferOperator: JsonObject
        get() {
            // Builds the payload {action: transfer, type: operator, old_operator, new_operator,
            // id_note}. On an exception the error is logged and the partly filled object is still
            // returned.
            val jsonObject = JsonObject()
            try {
                jsonObject.addProperty(
                    "action",
                    "transfer"
                )
                jsonObject.addProperty(
                    "type",
                    "operator"
                )
                jsonObject.addProperty(
                    "old_operator",
                    oldUserLog!!.id
                )
                jsonObject.addProperty(
                    "new_operator",
                    newUserLog!!.id
                )
                jsonObject.addProperty(
                    "id_note",
                    if (noteTicket == null) -1L else noteTicket!!.idNote
                )
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return jsonObject
        }

    companion object {
        private const val TAG = "TransferOperatorTask"
    }
}
