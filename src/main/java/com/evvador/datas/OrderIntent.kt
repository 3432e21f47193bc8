/*
 * Links an order intent to its order and a location number; fromJSON throws unless all three keys
 * exist and are numeric.
 */
package com.evvador.datas

import com.google.gson.JsonObject

class OrderIntent(val id: Long, val idOrder: Long, var nLocation: Int) {
    companion object {
        fun fromJSON(jsonObject: JsonObject): OrderIntent {
            return OrderIntent(
                jsonObject.get("id_order_intent").asLong,
                jsonObject.get("id_order").asLong,
                jsonObject.get("n_location").asInt
            )
        }
    }
}
