/*
 * Reads a currency's id, decimal, code, symbol, number and optional p_values list from JSON once,
 * in init. cashValues builds a separate list of coin and note values from the code alone.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class MerchantAccountCurrency(
    jsonObject: JsonObject,
) {

    companion object{
        const val FRANC_SUISSE = 4
        const val FRANC_PACIFIQUE = 11
    }

    @SerializedName("id")
    @Expose
    val id: Int

    @SerializedName("decimal")
    @Expose
    val decimal: Int

    @SerializedName("code")
    @Expose
    val code: String

    @SerializedName("symbol")
    @Expose
    val symbol: String

    @SerializedName("number")
    @Expose
    val number: Long

    @SerializedName("p_values")
    @Expose
    val values: ArrayList<Float>

    /**
     * Builds a new list on every read; only the code "EUR" gets its 15 values from 0.01 to 500,
     * and every other code gets an empty list, whatever p_values holds.
     */
    val cashValues : ArrayList<Float>
        get() {
            val toReturn = ArrayList<Float>()
            if(code == "EUR"){
                toReturn.add(0.01f)
                toReturn.add(0.02f)
                toReturn.add(0.05f)
                toReturn.add(0.10f)
                toReturn.add(0.20f)
                toReturn.add(0.50f)
                toReturn.add(1f)
                toReturn.add(2f)
                toReturn.add(5f)
                toReturn.add(10f)
                toReturn.add(20f)
                toReturn.add(50f)
                toReturn.add(100f)
                toReturn.add(200f)
                toReturn.add(500f)
            }
            return toReturn
        }

    init {

        // These five keys are required, so a missing key or a JSON null makes construction fail.
        id = jsonObject["id"].asInt
        decimal = jsonObject["decimal"].asInt
        code = jsonObject["code"].asString
        symbol = jsonObject["symbol"].asString
        number = jsonObject["number"].asLong

        // Stays empty when "p_values" is absent; each element is read with asFloat, so a
        // non-numeric entry throws.
        values = ArrayList()
        if(jsonObject.has("p_values")) {
            val array = jsonObject["p_values"].asJsonArray
            for (i in 0 until array.size()) {
                values.add(array[i].asFloat)
            }
        }
    }
}
