package com.evvador.asynctask.multipos

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.KitchenHistory
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Fetches the kitchen history of note idNote. Every path delivers its list through onPostExecute.
 */
abstract class GetKitchenHistoryTask(protected var idNote: Long, protected var ctx: Context) {

    companion object {
        var TAG: String = "GetKitchenHistoryTask"
    }

    @Volatile
    private var viaWebSocket = false

    /**
     * Any error while building the request is dropped silently, and the object is returned as
     * built so far.
     */
    fun getKitchenHistory(id: Long): JsonObject {
        val job = JsonObject()
        try {
            job.addProperty("action", "get")
            job.addProperty("type", "kitchen_history")
            job.addProperty("id", id)
        } catch (e: java.lang.Exception) {
        }
        return job
    }



    /**
     * In multipos mode this returns an empty list at once, and the server's list arrives later
     * through onPostExecute from the websocket callback. execute() does not hand this returned value on.
     */
    protected fun doInBackground(): ArrayList<KitchenHistory> {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            Debug.d(TAG, "WebSocketTask")
            // Without a client service nothing is sent, and the empty list below goes to onPostExecute.
            viaWebSocket = MyApplication.getInstance().multiposClientservice != null

            // doInBackground
            MyApplication.getInstance().multiposClientservice?.sendTask(ctx.applicationContext, object: WebSocketTask(getKitchenHistory(idNote)) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    Debug.d(GetKitchenHistoryTask.TAG, "onResponse() is called")
                    var list: ArrayList<KitchenHistory> = arrayListOf()
                    try {
                        Debug.d(GetKitchenHistoryTask.TAG, "GsonBuilder start")
                        Debug.d(GetKitchenHistoryTask.TAG, "jsonObject = $jsonObject")
                        // A missing response or list throws here and is caught, which leaves the
                        // list empty.
                        val array = jsonObject!!.getAsJsonObject("response")!!.getAsJsonArray("list")!!
                        // An empty array skips Gson, so the result stays an empty list.
                        if (array.size() > 0) {
                            list = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                .fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list")
                                    .toString(), object : TypeToken<ArrayList<KitchenHistory>>() {}.type)
                        }
                        Debug.d(GetKitchenHistoryTask.TAG, "GsonBuilder end = ${list.size}")
                    } catch (e: Exception) {
                        Debug.e(GetKitchenHistoryTask.TAG, "Exception ${e.message}")
                    }
                    // onPostExecute
                    Handler(Looper.getMainLooper()).post { this@GetKitchenHistoryTask.onPostExecute(list) }
                }
            })

        } else {
            // doInBackground
            return MyApplication.getInstance().database.kitchenTracingHelper.getByIDNote(idNote, 10)
        }
        return arrayListOf()
    }

    /**
     * The callable's result is passed to onPostExecute unless it comes by websocket, and errors are ignored.
     */
    fun execute() {
        Observable.fromCallable(
            {
                return@fromCallable this@GetKitchenHistoryTask.doInBackground()
            },
            {
                if (!viaWebSocket) onPostExecute(it)
            },
            { }
        )
    }

    /**
     * Appelé après doInBackground()
     * ou depuis la réponse du WebSocketTask
     */
    abstract fun onPostExecute(result: ArrayList<KitchenHistory>)
}
