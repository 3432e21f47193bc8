/*
 * Keeps room plans in the local room database in step with the /rooms API. get pulls server
 * changes for rooms that already have a server id, rewrites them locally and stores the server's
 * "date" for the next pull. execute pushes every local room, create posts a room that has no
 * server id yet, and updateType sets one sale-method type on a room.
 */
package com.evvador.http

import android.content.Context
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject
import org.json.JSONException
import org.json.JSONObject
import room.components.RoomView
import java.util.Locale

class _RoomPlanSync (val ctx: Context){
    companion object { var TAG = "_RoomPlanSync" }

    @Throws(JSONException::class)
    fun get(): Boolean {
        val list0JSON: ArrayList<JSONObject> = MyApplication.getInstance().database.roomHelper.jsoNs
        val ids = ArrayList<String>()

        // Only rooms with a positive id are asked for. If none qualify, no request is made and get
        // still returns true.
        for (json in list0JSON) {
            if (json.getLong("id") > 0) ids.add(json.getLong("id").toString())
        }

        if (!ids.isEmpty()) {
            val params = JSONObject()

            params.put("ids", Tools.implode(",", ids))

            val date = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.lastSynchronizationRoomPlans, "")

            // Without a stored date the request has no last_check. Once a response has carried
            // "date", later calls send it as last_check.
            if (date!!.length != 0) params.put("last_check", date)

            val httpConnection = MyHttpConnection(ctx)
            val response = httpConnection.apiFulleApps(ctx, "GET", "/rooms", params)

            if (response != null) {
                Debug.d(TAG, "response = $response")

                if (response.has("list")) {
                    val count = response.getJSONArray("list").length()

                    for (i in 0 until count) {
                        val objectJson = response.getJSONArray("list").getJSONObject(i)

                        // The server copy replaces the local room by id. The RoomView starts with
                        // 0 as its first value and an empty list, and loadFromJson fills it from
                        // the "room" array before updateByID writes it.
                        val roomView = RoomView(
                            0,
                            objectJson.getLong("id"),
                            objectJson.getString("name"),
                            ArrayList(),
                            objectJson.getLong("type_table"),
                            objectJson.getLong("type_bar"),
                            objectJson.getLong("type_transat"))

                        roomView.loadFromJson(ctx, objectJson.getJSONArray("room"))

                        MyApplication.getInstance().database.roomHelper.updateByID(roomView)
                    }
                }

                // The stored date only changes when the response has one, so a response without it
                // makes the next call repeat the same last_check.
                if (response.has("date"))
                    LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.lastSynchronizationRoomPlans, response.getString("date"))
            }
        }

        return true
    }

    fun updateType(idRoom: Long, pref: String, idSaleMethod: Long): Boolean {
        // pref must carry the ROOM_PLAN_TYPE_SM_ prefix to yield the field name, so
        // "ROOM_PLAN_TYPE_SM_TABLE" gives the key "table". The full pref string is also the
        // preference key that stores idSaleMethod.
        val key = pref.replace("ROOM_PLAN_TYPE_SM_", "").lowercase(Locale.ROOT)

        val json = JsonObject()
        json.addProperty(key, idSaleMethod)

        Debug.d(TAG,"jsonObject = $json")

        val httpConnection = MyHttpConnection(ctx)
        val response = httpConnection.apiFulleApps(ctx, "POST", "/rooms/$idRoom", json)

        if (response != null) {
            Debug.d(TAG, "response = $response")
            // The database and the preference change only after a positive code. A failed call
            // leaves both untouched and returns false.
            if (response.getInt("code") > 0) {
                Debug.d(TAG, "$response")
                MyApplication.getInstance().database.roomHelper.updateType(idRoom, key, idSaleMethod)
                LocalPreferenceManager.getInstance(ctx).putLong(pref, idSaleMethod)
                return true
            }
        }

        return false
    }

    fun execute(): Boolean {
        var success = true
        try {
            // Each room is posted to its own id path. A null response or a code of 0 or below sets
            // the result to false, but the loop goes on with the rest. An exception ends the loop,
            // is logged and sets the result to false.
            for (json in MyApplication.getInstance().database.roomHelper.jsoNs) {
                Debug.d(TAG, json.toString())
                val httpConnection = MyHttpConnection(ctx)
                val response = httpConnection.apiFulleApps(ctx, "POST", "/rooms/" + json.getLong("id"), json)

                if(response != null) {
                    Debug.d(TAG, "$response")
                }

                if(response == null || response.getInt("code") <= 0)
                    success = false
            }
        }
        catch (e: Exception) {
            Debug.e(TAG, e.message)
            success = false
        }

        return success
    }

    fun create(getJSON: JSONObject): Long {
        Debug.d(TAG, "create() is called")
        // A room with a positive server id is not posted again, and its id is returned as it
        // stands.
        if(getJSON.getLong("id") > 0) {
            Debug.d(TAG, "getJSON.getLong ${getJSON.getLong("id")}")
            return getJSON.getLong("id")
        }

        val httpConnection = MyHttpConnection(ctx)
        val response = httpConnection.apiFulleApps(ctx, "POST", "/rooms", getJSON)

        if (response != null && response!!.getInt("code") > 0) {
            // The cloud id is written back against the local _id only when _id is positive. The
            // server id is returned either way, and 0 means no response or a code of 0 or below.
            if(getJSON.getLong("_id") > 0) {
                MyApplication.getInstance().database.roomHelper.updateCloudId(getJSON.getLong("_id"), response.getLong("id"))
            }

            return response.getLong("id")
        }
        else return 0
    }
}
