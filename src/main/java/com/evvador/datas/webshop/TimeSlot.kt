/*
 * Describes a named time slot whose start and end hours are kept as strings. Gson maps the fields
 * to the short keys a to d. The JSONObject constructor and toJSON use id, name, start_hour and
 * end_hour instead, and toJSON adds callback set to 1. The two text getters reformat the stored
 * hours for display.
 */
package com.evvador.datas.webshop

import com.evvador.tools.DateFormatter
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

class TimeSlot (
        @Expose
        @SerializedName("a")
        val id: Long,
        @Expose
        @SerializedName("b")
        var name: String,
        @Expose
        @SerializedName("c")
        var hourBegin: String,
        @Expose
        @SerializedName("d")
        var hourEnd: String) {

    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(json.getLong("id"), json.getString("name"), json.getString("start_hour"), json.getString("end_hour"))

    fun toJSON(): JSONObject? {
        val `object`: JSONObject?
        try {
            `object` = JSONObject()
            `object`.put("id", id)
            `object`.put("name", name)
            `object`.put("start_hour", hourBegin)
            `object`.put("end_hour", hourEnd)
            `object`.put("callback", 1)
        } catch (e: JSONException) {
            return null
        }

        return `object`
    }


    fun getHourBeginText(): String {
        try {
            // Parses the hour prefixed with a fixed date using the DATETIME pattern, then
            // reformats it with HOUR_SHORT. An hour that cannot be parsed yields "00:00" instead
            // of an exception.
            return DateFormatter.format(DateFormatter.HOUR_SHORT, DateFormatter.parse(DateFormatter.DATETIME, "2017-01-01 " + hourBegin))
        } catch (e: ParseException) {
            return "00:00"
        }

    }

    fun getHourEndText(): String {
        try {
            // Same conversion as getHourBeginText, applied to hourEnd.
            return DateFormatter.format(DateFormatter.HOUR_SHORT, DateFormatter.parse(DateFormatter.DATETIME, "2017-01-01 " + hourEnd))
        } catch (e: ParseException) {
            return "00:00"
        }

    }

    override fun toString(): String {
        return name
    }
}
