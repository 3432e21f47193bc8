/*
 * Describes a configurable filter: its name, type, action, title and its own list of selectable
 * values. toArrayList reads each object's scalar keys and passes the nested "select_values" array
 * to PmsConfigurationSelectValue.toArrayList.
 */
package com.galvivan

import org.json.JSONArray
import org.json.JSONException

class PmsSettingFilter(var name: String, val type: String, val action: String, val title: String, val values: ArrayList<PmsConfigurationSelectValue>) {
    companion object{
        /**
         * A missing key in any filter, or in any of its nested values, throws JSONException out of
         * the whole call, so the caller never gets a partly built list. An empty array gives an
         * empty list.
         */
        @Throws(JSONException::class)
        fun toArrayList(jsonArray: JSONArray): ArrayList<PmsSettingFilter> {
            val result = ArrayList<PmsSettingFilter>()
            for (i in 0 until jsonArray.length()){
                val jsonObject = jsonArray.getJSONObject(i)
                val name = jsonObject.getString("name")
                val type = jsonObject.getString("type")
                val action = jsonObject.getString("action")
                val title = jsonObject.getString("title")
                val selectValues = PmsConfigurationSelectValue.toArrayList(jsonObject.getJSONArray("select_values"))
                result.add(PmsSettingFilter(name,type,action,title,selectValues))
            }
            return result
        }
    }
}
