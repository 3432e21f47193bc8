/*
 * Reads the licence name and level from JSON; both keys must be present as non-null strings, or
 * the constructor throws.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountLicence(jsonObject: JsonObject) {

    @SerializedName("name")
    @Expose
    val name: String

    @SerializedName("level")
    @Expose
    val level: String

    init {
        name = jsonObject["name"].asString
        level = jsonObject["level"].asString
    }
}
