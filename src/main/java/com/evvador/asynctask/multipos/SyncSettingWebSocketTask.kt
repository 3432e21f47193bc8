/*
 * Handles the reply to a settings request sent over the multipos WebSocket channel: on the UI
 * thread it passes the response.list array as a JSON string to LocalPreferenceManager.insert. Any
 * failure, including a null reply, is only logged, so callers get no error signal.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.google.gson.JsonObject

/**
 * synchroniser les parametres d'une app distante
 */
internal class SyncSettingWebSocketTask(private val activity: Activity, settingsJson: JsonObject) :
    WebSocketTask(settingsJson) {
    override fun onResponseCallback(jsonObject: JsonObject?) {
        activity.runOnUiThread {
            try {
                val list = jsonObject!!.getAsJsonObject("response").getAsJsonArray("list")
                Debug.d(TAG, "settingsJson $list")
                LocalPreferenceManager.getInstance(activity).insert(list.toString())
            } catch (e: Exception) {
                Debug.e(TAG, "Exception runOnUiThread " + e.message)
            }
        }
    }

    companion object {
        private const val TAG = "SyncSettingTask"
    }
}
