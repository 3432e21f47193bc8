package com.evvador.datas

import org.json.JSONObject

/**
 * A saved filter of a list (orders), as /custom_filters/settings sends it and the table
 * custom_filters_V1 keeps it: the filter fields are held whole in json.
 */
class CustomFilter(var id: Int, var name: String, var color: String, var type: Int, var json: JSONObject?) {

    fun toJSON(): JSONObject {
        val o = JSONObject()
        o.put("id", id)
        o.put("name", name)
        o.put("color", color)
        o.put("type", type)
        o.put("json", json ?: JSONObject())
        return o
    }

    companion object {
        val TYPE_ORDERS = 1
    }
}
