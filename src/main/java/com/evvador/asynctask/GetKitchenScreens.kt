/*
 * Fetches the kitchen screens with the request from ApiFulleApps.getKitchenScreens and turns each
 * entry of the answer's "list" into a KitchenScreen for the callback. Any failure, whether network
 * or parsing, goes to callback.onError. The companion rebuilds the disabled screens from a JSON
 * array kept in local preferences, with no network call.
 */
package com.evvador.asynctask

import android.content.Context
import com.evvador.datas.KitchenScreen
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the account's kitchen screens from the server for the callback.
 */
class GetKitchenScreens(private val ctx: Context, private val callback: CallbackKitchenScreens) {

    fun execute() {
        object : ApiFulleAppsAsyncTask(ctx) {
            override fun onSuccess(result: JSONObject) {
                try {
                    val list = result.getJSONArray("list")
                    // Maps the indices from 0 to length-1 in order, so the callback's list keeps
                    // the server's order, and an empty array gives an empty list rather than an
                    // error.
                    callback.onSuccess((0 until list.length()).map { KitchenScreen.getKitchenScreen(list.getJSONObject(it)) })
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception " + e.message)
                    callback.onError()
                }
            }

            override fun onError() {
                callback.onError()
            }
        }.executeRoutine(ApiFulleApps(ctx).getKitchenScreens(), null)
    }

    companion object {
        private const val TAG = "GetKitchenScreens"

        interface CallbackKitchenScreens {
            fun onSuccess(listScreens: List<KitchenScreen>)
            fun onError()
        }

        /**
         * The screens this till doesn't send to, as kept in the local preferences.
         */
        fun getFromLocalDisable(ctx: Context): List<KitchenScreen> {
            val stored = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.SCREEN_KITCHEN_DISABLE, "")
            // An unset preference skips parsing and gives an empty list.
            if (stored.isEmpty()) return listOf()
            // This step is not wrapped in a try, so a malformed stored value throws JSONException
            // to the caller.
            val array = JSONArray(stored)
            return (0 until array.length()).map { KitchenScreen.getKitchenScreen(array.getJSONObject(it)) }
        }
    }
}
