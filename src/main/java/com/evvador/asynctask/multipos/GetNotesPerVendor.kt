/*
 * Produces the list of waiting notes grouped by vendor log and hands it to onSuccess, or calls
 * onError. In multipos mode, launch sends the request from WebSocketTask.getListNotesPerVendor
 * through the client service and parses the reply on the UI thread of ctx. In local mode it builds
 * the list at once from the database with createListNoteTicketWaitingPerVendor. The two modes
 * treat an empty result differently: an empty or unparsable remote reply still reaches onSuccess
 * with an empty list, while an empty local list goes to onError.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.datas.NoteTicket
import com.evvador.datas.Service
import com.evvador.datas.logs.UserLog
import com.evvador.manager.ServiceManager
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

abstract class GetNotesPerVendor(private val ctx: Context) {

    private val TAG = "GetNotesPerVendor"

    fun launch() {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val task = object: WebSocketTask(WebSocketTask.getListNotesPerVendor(ctx)) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    Debug.d(this@GetNotesPerVendor.TAG, "onResponse() is called")
                    (this@GetNotesPerVendor.ctx as Activity).runOnUiThread {
                        var list: ArrayList<NoteTicket> = arrayListOf()
                        try {
                            Debug.d(this@GetNotesPerVendor.TAG, "GsonBuilder start")
                            // A parsing failure leaves list empty and is only logged, so onSuccess
                            // below still runs.
                            if (jsonObject!!.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {
                                list = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                    .fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list")
                                        .toString(), NoteTicketListTypeToken().type)
                            }
                            Debug.d(this@GetNotesPerVendor.TAG, "GsonBuilder end")
                        } catch (e: Exception) {
                            Debug.e(this@GetNotesPerVendor.TAG, "Exception ${e.message}")
                        }
                        this@GetNotesPerVendor.onSuccess(list)
                    }
                }
            }
            // Without a client service, the task built above is never sent.
            if (MyApplication.getInstance().multiposClientservice != null) {
                Debug.d(TAG, "loadData() is called ")
                MyApplication.getInstance().multiposClientservice.sendTask(ctx, task)
            } else {
                onError()
            }
        } else {
            val list = createListNoteTicketWaitingPerVendor(ctx)
            if (list.isEmpty()) {
                onError()
            } else {
                onSuccess(list)
            }
        }
    }


    abstract fun onSuccess(listWaitingNote: List<NoteTicket>)
    abstract fun onError()



    companion object {
        // Walks every user log and appends that log's waiting notes for the current service date,
        // or one placeholder note carrying only the log when it has none. For log A with two notes
        // and log B with none, the result is A's two notes followed by a placeholder for B. The
        // list is therefore empty only when there are no logs.
        fun createListNoteTicketWaitingPerVendor(ctx: Context): MutableList<NoteTicket> {
            val listLog: List<UserLog> = MyApplication.getInstance().database.logHelper.get()

            val currentService: Service = ServiceManager.getInstance().current
            val listNoteWaitingPerVendor: MutableList<NoteTicket> = arrayListOf()

            // si il y a une commande en attente pour un serveur
            // inscrire le nom de chaque serveur pour ensuite pouvoir parcourir la liste des commandes
            for (log in listLog) {
                val tempList = arrayListOf<NoteTicket>()
                val list = MyApplication.getInstance().database.sharedNoteHelper.getListIdNoteWaitingPerVendor(
                    log.id,
                    currentService.date
                )
                tempList.addAll(list)
                /**
                 * S'il n'y a pas de note en attente / on affiche une note "vide" pour inscrire le nom du serveur
                 * dans la liste des commandes en attente
                 */
                if (tempList.isEmpty()) {
                    val noteTemp = NoteTicket()
                    noteTemp.log = log
                    listNoteWaitingPerVendor.add(noteTemp)
                } else {
                    listNoteWaitingPerVendor.addAll(tempList)
                }
            }
            return listNoteWaitingPerVendor
        }
    }
}
