/*
 * Carries a client's id, name, reference and archive value, exposed to Gson and Serializable.
 * toJSON and fromJsonObject use the same four keys, so the output of one parses back with the
 * other.
 */
package com.evvador.datas.clients

import com.evvador.utility.Debug
import com.google.gson.annotations.Expose

import org.json.JSONObject

class ClientReference(
    @field:Expose var id: Long,
    @field:Expose var name : String,
    @field:Expose var reference: String,
    @field:Expose var archive: Int) : java.io.Serializable {

    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("name", name)
        jsonObject.put("reference", reference)
        jsonObject.put("archive", archive)
        return jsonObject
    }

    companion object {
        val TAG = "ClientReference"

        /**
         * Throws JSONException on a missing or mistyped key. The reference key is read first for
         * the debug log, so if it is absent the call fails before the other keys are read.
         */
        fun fromJsonObject(jsonObject: JSONObject) : ClientReference {
            Debug.d(TAG, "fromJsonObject = " + jsonObject.getString("reference"))
            val id = jsonObject.getLong("id")
            val name = jsonObject.getString("name")
            val reference = jsonObject.getString("reference")
            val archive = jsonObject.getInt("archive")

            return ClientReference(id, name, reference, archive)
        }
    }
}
