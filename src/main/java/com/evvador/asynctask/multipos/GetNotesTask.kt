/*
 * Loads the notes for one user log at a given level and reports them through onSuccess or onError.
 * In multipos mode, launch sends the request from WebSocketTask.getListNotes through the client
 * service and parses the reply's response.list with Gson. Otherwise it runs getNotes through
 * Observable.fromCallable. The websocket path makes no thread switch, so its callbacks run on
 * whichever thread invokes onResponseCallback.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.NoteTicket
import com.evvador.multipos.MultiPosClientService
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

abstract class GetNotesTask(private val ctx: Activity, private val idUserLog: Long) {

    private val TAG = "GetNotesTask"

    fun launch(level: Int) {
        Debug.d(TAG, "loadData() is called")
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val task = object: WebSocketTask(WebSocketTask.getListNotes(ctx, level, idUserLog)) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    // This local TAG shadows the class field, so the callback logs under
                    // "NoteListFragment".
                    val TAG = "NoteListFragment"
                    Debug.d(TAG, "onResponse() is called")
                    var list: ArrayList<NoteTicket> = arrayListOf()
                    try {
                        Debug.d(TAG, "GsonBuilder start")
                        // A missing or malformed response is caught and reported through onError.
                        if (jsonObject!!.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {
                            // Reached only for a non-empty array; an empty one skips parsing, and
                            // onSuccess receives an empty list.
                            list = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                .fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list")
                                    .toString(), object : TypeToken<ArrayList<NoteTicket>>() {}.type)
                        }
                        Debug.d(TAG, "GsonBuilder end")
                    } catch (e: Exception) {
                        Debug.e(TAG, "Exception ${e.message}")
                        this@GetNotesTask.onError()
                        return
                    }
                    this@GetNotesTask.onSuccess(list)
                }
            }
            // Without a client service, the request is never sent and onError is called directly.
            if (MyApplication.getInstance().multiposClientservice != null) {
                Debug.d("NoteListFragment", "loadData() is called / level = $level")
                MyApplication.getInstance().multiposClientservice.sendTask(ctx, task)
            } else {
                onError()
            }
        } else {
            // In local mode a failure shows a toast and calls onError.
            Observable.fromCallable(
                {
                    return@fromCallable getNotes(level)
                },
                {
                    onSuccess(it)
                },
                {
                    Toast.makeText(ctx, ctx.resources.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                    onError()
                }
            )
        }
    }

    private fun getNotes(level: Int): ArrayList<NoteTicket> {
        // The sort order comes from the NOTE_SORT_BY preference, which is stored as a string,
        // defaults to "0" and is parsed with toInt; a non-numeric value throws here.
        return MyApplication.getInstance().database.sharedNoteHelper.get(level,
            LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NOTE_SORT_BY, "0").toInt(),
            false,
            idUserLog
        )
    }

    abstract fun onSuccess(getNotes: ArrayList<NoteTicket>)
    abstract fun onError()
}
