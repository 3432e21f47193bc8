/*
 * Holds an order urgency level: an id, a display name, a color string, and a checked flag used
 * when filtering orders. Gson maps the fields to the short keys a, b and c. The JSONObject
 * constructor and toJSON use the keys id, name and color instead.
 */
package com.evvador.datas.webshop

import android.graphics.Color
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

/**
 * Niveau de urgence de la préparation de la commandes
 */
class OrderLevel (   @Expose
                     @SerializedName("a")
                     var id: Long,
                     @Expose
                     @SerializedName("b")
                     var name: String,
                     @Expose
                     @SerializedName("c")
                     var color: String) {

    /**
     * Lors d'un filtre des commandes en fonction de leur niveau on se sert du boolean "checked"
     */
    var checked = true


    /**
     * Throws JSONException when id, name or color is missing or has the wrong type.
     */
    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(json.getLong("id"), json.getString("name"), json.getString("color"))

    override fun toString(): String {
        return name
    }

    fun toJSON(): JSONObject? {
        val `object`: JSONObject?
        try {
            `object` = JSONObject()
            `object`.put("id", id)
            `object`.put("name", name)
            `object`.put("color", color)
            // Every serialized level also carries callback set to 1.
            `object`.put("callback", 1)
        } catch (e: JSONException) {
            return null
        }

        return `object`
    }

    fun getColorInt(): Int {
        // Color.parseColor throws IllegalArgumentException when the string is not a recognized
        // color.
        return Color.parseColor(color)
    }
}
