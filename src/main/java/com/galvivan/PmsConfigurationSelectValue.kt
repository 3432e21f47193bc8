/*
 * Defines one selectable option with an id, a title and a default flag. toString returns the
 * title, so widgets that render items through toString show it. toArrayList turns a JSON array of
 * objects into these options in array order.
 */
package com.galvivan

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PmsConfigurationSelectValue(
    var id: Long,
    val title: String,
    val isDefault: Boolean) {

    override fun toString(): String {
        return this.title
    }
    companion object{
        /**
         * If any element lacks "id", "title" or "is_default", or has the wrong type, this throws
         * and returns no partial list; an empty array gives an empty list.
         */
        @Throws(JSONException::class)
        fun toArrayList(jsonArray: JSONArray): ArrayList<PmsConfigurationSelectValue> {
            val result = ArrayList<PmsConfigurationSelectValue>()
            for (i in 0 until jsonArray.length()){
                val jsonObject = jsonArray.getJSONObject(i)
                val id: Long = jsonObject.getLong("id")
                val title = jsonObject.getString("title")
                val isDefaultValue = jsonObject.getBoolean("is_default")
                result.add(PmsConfigurationSelectValue(id,title,isDefaultValue))
            }
            return result
        }
    }
}
