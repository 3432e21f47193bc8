/*
 * Builds a JSON description of the point of sale's display theme and answers requests for it.
 * `execute` reads the request's "action" and only "get" leads to `get`, which gathers the login,
 * point-of-sale id, app name, three message texts from local preferences, the primary container
 * colour as a hex string and the point of sale's nested information. Every failure to build the
 * object comes back as null rather than as an exception, so callers must treat null as "no theme".
 */
package com.evvador.multipos.api

import android.content.Context
import androidx.core.content.ContextCompat
import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONException
import org.json.JSONObject

class ThemeManager(private val ctx: Context) {

    init {
        Debug.e(TAG, "ThemeManager is called")
    }

    /**
     * A JSONException while filling the object is logged and swallowed, so callers get null
     * instead of a partial object.
     */
    fun get(): JSONObject? {
        Debug.e(TAG, "get() is called")
        try {
            val colorPrimaryInt =
                ContextCompat.getColor(ctx, R.color.colorOnPrimaryContainer)
            val theme = JSONObject()
            theme.put("code", 1)
            theme.put("login", MyApplication.getInstance().login)
            theme.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
            theme.put("mode", 0)
            theme.put("app_name", ctx.getString(R.string.app_name))
            theme.put(
                "message_default",
                LocalPreferenceManager.getInstance(ctx).getString(
                    LocalPreferenceConstant.printCstmMsg, ""
                )
            )
            // Custom and promotional messages fall back to an empty string when the preference is
            // unset.
            theme.put(
                "message_promotionnal",
                LocalPreferenceManager.getInstance(ctx).getString(
                    LocalPreferenceConstant.printPromoMsg, ""
                )
            )
            // Unlike the two messages above, the welcome message falls back to the localized
            // welcome string, so it is never empty unless the stored preference itself is empty.
            theme.put(
                "message_welcome",
                LocalPreferenceManager.getInstance(ctx).getString(
                    LocalPreferenceConstant.VFDMessage,
                    ctx.getString(R.string.welcome)
                )
            )
            // The mask strips the alpha byte, so 0xFF3366CC becomes "#3366CC". %06X zero-pads, so
            // 0xFF0000FF gives "#0000FF" rather than "#FF".
            val couleurString = String.format("#%06X", 0xFFFFFF and colorPrimaryInt)
            theme.put("theme_color", couleurString)
            theme.put(
                "informations",
                MyApplication.getPointOfSaleInfos().writeInternalJSON(ctx)
            )
            return theme
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
        }
        return null
    }

    /**
     * getString throws JSONException when "action" is missing, and that exception propagates to
     * the caller. Any other action value returns null, the same result as a failed get.
     */
    @Throws(JSONException::class)
    fun execute(jsonObject: JSONObject): JSONObject? {
        if (jsonObject.getString("action") == "get") {
            return get()
        }
        return null
    }

    companion object {
        private const val TAG = "ThemeManager"
    }
}
