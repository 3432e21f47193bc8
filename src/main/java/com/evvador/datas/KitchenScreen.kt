/*
 * Describes a kitchen display screen and converts it to and from JSON, using the same keys both
 * ways, including touch_mode and activated.
 */
package com.evvador.datas

import org.json.JSONException
import org.json.JSONObject

data class KitchenScreen(val id:Int,
                         val name: String,
                         val number:Int,
                         val type:Int,
                         val touchMode:Int,
                         var isActivated:Boolean) {

    private val TAG = "KitchenScreen"

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id",id)
        json.put("name",name)
        json.put("number",number)
        json.put("type",type)
        json.put("touch_mode",touchMode)
        json.put("activated",isActivated)
        return json
    }

    /**
     * isActivated is left out on purpose, so two screens that differ only in activation are equal.
     * hashCode uses the same five fields, which keeps it consistent with equals in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KitchenScreen) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (number != other.number) return false
        if (type != other.type) return false
        if (touchMode != other.touchMode) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination; integer overflow simply wraps and is harmless here.
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + number
        result = 31 * result + type
        result = 31 * result + touchMode
        return result
    }


    companion object {
        @Throws(JSONException::class)
        fun getKitchenScreen(jsonObject: JSONObject): KitchenScreen {
            // activated is optional: it defaults to true when the key is missing or unreadable,
            // because getBoolean's exception is swallowed. Every other field is required and
            // throws JSONException if absent.
            var activated = true;
            try {
                activated = jsonObject.getBoolean("activated")
            } catch (e:java.lang.Exception){}
            val id = jsonObject.getInt("id")
            val name = jsonObject.getString("name")
            val number = jsonObject.getInt("number")
            val type = jsonObject.getInt("type")
            val touchMode = jsonObject.getInt("touch_mode")
            return KitchenScreen(id, name, number, type, touchMode, activated)
        }
    }
}
