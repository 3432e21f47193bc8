/*
 * Reads a point-of-sale country from a Gson JsonObject, where code is required; the companion
 * constants give names to the price-type values 0 and 1.
 */
package com.evvador.datas.point_of_sale

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PointOfSaleCountry(jsonObject: JsonObject) {
    @Expose
    @SerializedName("code")
    val code: String

    @Expose
    @SerializedName("default_price_type")
    val default_price_type: Int

    init {
        code = jsonObject.get("code").getAsString()

        // When the key is missing, the price type is 0, which equals PRICE_TYPE_TTC.
        default_price_type = if (jsonObject.has("default_price_type")) jsonObject.get("default_price_type").getAsInt() else 0
    }

    companion object {
        const val PRICE_TYPE_TTC: Int = 0
        const val PRICE_TYPE_HT: Int = 1
    }
}
