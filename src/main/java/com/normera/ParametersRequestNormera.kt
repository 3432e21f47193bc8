package com.normera

import org.json.JSONArray
import org.json.JSONObject

/**
 * A payment link request: the amount, what it pays for, how the link is sent and to whom, and the
 * orders it settles when there are any.
 */
data class ParametersRequestNormera(
    val amount: Float,
    val description: NormeraConstant.Companion.DescriptionPayment,
    val send_method: String,
    val send_to: String,
    val action: Int,
    val customer_id: Long,
    val id_order: Array<String>? = null,
) {

    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("amount", amount.toDouble())
        json.put("description", description.value)
        json.put("send_method", send_method)
        json.put("send_to", send_to)
        json.put("action", action)
        json.put("customer_id", customer_id)
        id_order?.let { json.put("id_order", JSONArray(it)) }
        return json
    }
}
