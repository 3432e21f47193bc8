/*
 * Saves a batch of Justificatif records for a ticket. When the multipos client is active, it sends
 * an "add justificatif" request and, once the server replies, rebuilds the ticket's justificatifs
 * from the returned array before calling onSuccess. Otherwise it inserts each record into the
 * local database and calls onSuccess with the list it was given. Callers must use the public
 * constructor, which sets the lateinit dialog that launch relies on.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.printing.model.Justificatif
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

/**
 * Because the no-argument constructor is private, every instance goes through the secondary
 * constructor, so progressDialog is always set before launch.
 */
abstract class InsertJustificatifTask private constructor() {

    companion object {
        private const val TAG = "InsertJustificatifTask"
    }

    /**
     * Assigned only in the remote branch of launch; the local branch never reads it.
     */
    private lateinit var webSocketTask: WebSocketTask


    private lateinit var progressDialog: ProgressDialog


    constructor(progressDialog: ProgressDialog) : this() {
        this.progressDialog = progressDialog
    }

    abstract fun onSuccess(justificatifs: ArrayList<Justificatif>)
    abstract fun onError()

    fun getSaveJustificatif(justificatifs: ArrayList<Justificatif>): JsonObject {
        val jsonObject = JsonObject()
        try {
            jsonObject.addProperty("action", "add")
            jsonObject.addProperty("type", "justificatif")
            jsonObject.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
            jsonObject.addProperty("id_ticket", justificatifs[0].idTicket)
            val gsonBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            jsonObject.add("items", gsonBuilder.toJsonTree(justificatifs).asJsonArray)
        } catch (e: Exception){
            Debug.e(TAG, "Exception " + e.message)
        }
        return jsonObject
    }

    fun launch(ctx: Activity, ticket: NoteTicket, justificatifs: ArrayList<Justificatif>) {
        Debug.d(TAG, "launch() is called")
        if(MultiPosClientService.isMultiposClientActive(ctx)){
            // Unlike the other tasks in this package, this one reuses the dialog supplied by the
            // caller, clearing its title before showing it.
            progressDialog.setTitle(null)
            progressDialog.withIcon(R.drawable.ic_multipos)
            progressDialog.show()

            val getNote = getSaveJustificatif(justificatifs)

            webSocketTask = object : WebSocketTask(getNote) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    ctx.runOnUiThread {
                        if (!ctx.isDestroyed) {
                            if (progressDialog.isShowing) progressDialog.dismiss()
                        }
                        try {
                            Debug.d(TAG, "$jsonObject")
                            val gsonBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            // The reply's "response" must be a JSON array; a null reply or any
                            // other shape throws and ends in onError.
                            val signature = jsonObject!!.getAsJsonArray("response")

                            // The ticket's list is replaced, not appended to, so after a reply of
                            // three items ticket.justificatifs holds exactly those three.
                            ticket.justificatifs = ArrayList()

                            for (i in 0 until signature.size()) {
                                val newSignature = gsonBuilder.fromJson(signature.get(i).asJsonObject.toString(), Justificatif::class.java)
                                ticket.justificatifs.add(newSignature)
                            }
                            onSuccess(ticket.justificatifs)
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
                progressDialog.dismiss()
                onError()
            }

        } else {
            // Local inserts are not checked for failure, and the ticket's own justificatifs list
            // is left unchanged on this path.
            justificatifs.forEach {j ->
                MyApplication.getInstance().database.justificatifSignatureHelper.insert(ctx, j)
            }
            onSuccess(justificatifs)
        }
    }
}
