/*
 * Holds one booking row tied to a PMS configuration. Gson maps its constructor fields to
 * single-letter JSON keys. The display1 to display6 fields have a serialized name but no @Expose,
 * so a Gson instance that requires @Expose skips them. toJSON builds a separate JSONObject with a
 * smaller set of fields under snake_case keys.
 */
package com.galvivan

import com.evvador.utility.Debug
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class PmsBooking(
    @Expose @SerializedName("j") var id: Long,
    @Expose @SerializedName("c") val idPmsSetting: Long,
    @Expose @SerializedName("i") val pmsName: String,

    @Expose @SerializedName("d") val client: String,
    @Expose @SerializedName("e") val roomType: String,
    @Expose @SerializedName("f") val rate: String,
    @Expose @SerializedName("g") val room: String,
    @Expose @SerializedName("h") var credit: Float,

    @Expose @SerializedName("a") val idBooking: String,
    @Expose @SerializedName("b") val idBookingRoom: String,

    @Expose @SerializedName("k") val enableTransfer: Boolean,
    @Expose @SerializedName("l") var checkCredit: Boolean,
    @Expose @SerializedName("m") var reference: String,
    @SerializedName("n") var display1: String,
    @SerializedName("o") var display2: String,
    @SerializedName("p") var display3: String,
    @SerializedName("q") var display4: String,
    @SerializedName("r") var display5: String,
    @SerializedName("s") var display6: String
    ) {

    /**
     * Declared outside the constructor with no Gson annotations, so it starts false on every
     * instance and is never read from the JSON.
     */
    var selected = false

    /**
     * Writes only seven fields; room, rate, roomType and credit are not included. Note that
     * idPmsSetting goes under the key "id_pms_configuration".
     */
    fun toJSON(): JSONObject? {
        val result = JSONObject()
        try {
            result.put("enable_transfer", enableTransfer)
            result.put("check_credit", checkCredit)
            result.put("id_booking", idBooking)
            result.put("id_pms_configuration", idPmsSetting)
            result.put("id_booking_room", idBookingRoom)
            result.put("reference", reference)
            result.put("client", client)
            return result
        } catch (e: JSONException) {
            // After logging, control falls through to the null return, so callers get null only
            // when a put has thrown.
            Debug.e(TAG,"JSONException "+e.message)
        }
        return null
    }
    companion object {
        val TAG = "PmsBooking"
        val UNLIMITED_TRANSFER = 1000000000f
    }
}
