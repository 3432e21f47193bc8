/*
 * Refreshes one locally stored printer from a remote app over the multipos WebSocket channel.
 * execute asks for the printer by its originId and parses the reply's response.list on the UI
 * thread. It then deletes, rewrites or leaves the local record, reporting through onDelete,
 * onUpdate or onError.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.printing.AccessMode
import com.evvador.printing.model.MyPrinter
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * synchroniser un printer d'une app distante
 */
abstract class SyncPrinterTask {
    fun execute(activity: Activity, basePrinter: MyPrinter) {
        val webSocketTask: WebSocketTask = object: WebSocketTask(
            WebSocketTask.getPrinter(activity, basePrinter.originId)
        ) {

            override fun onResponseCallback(jsonObject: JsonObject?) {
                activity.runOnUiThread {
                    try {
                        val list = jsonObject!!.getAsJsonObject("response").getAsJsonArray("list")
                        Debug.d(TAG, "printersJson " + list.size())

                        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        // Only fields marked with @Expose are read, and the TypeToken keeps the
                        // element type so Gson builds MyPrinter objects rather than maps.
                        val type: Type = object : TypeToken<ArrayList<MyPrinter?>?>() {}.type
                        //parse the json into java objects
                        val myPrinters: ArrayList<MyPrinter> = gson.fromJson(list.toString(), type)

                        // An empty list removes the local printer; a list of two or more changes
                        // nothing and calls no callback.
                        if (myPrinters.isEmpty()) {
                            MyApplication.getInstance().database.printerHelper.remove(basePrinter.id)
                            onDelete()
                        } else if (myPrinters.size == 1) {
                            // The remote id moves into originId and the local id is put back, so
                            // the stored record stays tied to basePrinter while keeping the remote
                            // key.
                            myPrinters[0].access = AccessMode.Distant.toString()
                            myPrinters[0].originId = myPrinters[0].id
                            myPrinters[0].id = basePrinter.id
                            MyApplication.getInstance().database.printerHelper.insert(myPrinters[0])
                            onUpdate(myPrinters[0])
                        }
                    } catch (e: Exception) {
                        // A null response, missing keys or a parse failure all end here.
                        Debug.e(TAG, "Exception onResponseCallback " + e.message)
                        onError()
                    }
                }
            }
        }
        if (MyApplication.getInstance().multiposClientservice != null) {
            MyApplication.getInstance().multiposClientservice.sendTask(activity, webSocketTask)
        } else {
            // This onError runs on the caller's thread, not through runOnUiThread.
            onError()
        }
    }

    /**
     * mis a jour
     */
    abstract fun onUpdate(newPrinter: MyPrinter)

    /**
     * supprimé
     */
    abstract fun onDelete()

    abstract fun onError()

    companion object {
        private const val TAG = "SyncPrinterTask"
    }
}
