/*
 * Records a card payment receipt: amount, tip, note id, document, ticket texts for customer,
 * merchant and journal, receipt type, date and reference. Gson maps each field to a one-letter
 * key. toJSON writes a subset of the fields under descriptive keys instead. The secondary
 * constructor fills in defaults for a newly created receipt. init makes sure uuid is non-null once
 * either constructor has run.
 */
package com.evvador.datas.payment

import com.evvador.tools.Tools
import com.velrelin.CreditCardPaymentManager
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

class CBReceipt(
    @Expose @SerializedName("a")
    val id: Long,
    @Expose @SerializedName("b") val amount: Float,
    @Expose @SerializedName("c") val idNote: Long,
    @Expose @SerializedName("d") val document: String,
    @Expose @SerializedName("e") val dataCustomer: String,
    @Expose @SerializedName("f") val dataMerchant: String,
    @Expose @SerializedName("g") val dataJournal: String,
    @Expose @SerializedName("h") val type: CreditCardPaymentManager.CBReceiptType?,
    @Expose @SerializedName("i") val date: String,
    @Expose @SerializedName("j") val idCloud: Long,
    @Expose @SerializedName("k") val tipAmount: Float,
    @Expose @SerializedName("l") var uuid: String?,
    @Expose @SerializedName("m") var reference: String
) {

    /**
     * Both constructor paths end here; the secondary constructor always passes a fresh UUID, so
     * the replacement only happens for primary-constructor calls given null.
     */
    init {
        // Generate an identifier when none was given
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
        }
    }

    /**
     * Builds a new receipt with id -99, idCloud 0, a date from Tools.now() and a random UUID. Its
     * parameter order (idNote, document, amount) differs from the primary constructor's (amount,
     * idNote, document).
     */
    constructor(
        idNote: Long,
        document: String,
        amount: Float,
        dataCustomer: String,
        dataMerchant: String,
        dataJournal: String,
        type: CreditCardPaymentManager.CBReceiptType?,
        tipAmount: Float,
        reference: String
    ) : this(
        -99,
        amount,
        idNote,
        document,
        dataCustomer,
        dataMerchant,
        dataJournal,
        type,
        Tools.now(),
        0,
        tipAmount,
        UUID.randomUUID().toString(),
        reference
    )

    // Construit un JSON à partir des attributs de l'objet
    fun toJSON(): JSONObject? {
        return try {
            JSONObject().apply {
                put("local_id", id)
                put("customer_ticket", dataCustomer)
                put("merchant_ticket", dataMerchant)
                put("journal_ticket", dataJournal)
                put("type", type)
                put("amount", amount)
                put("tip_amount", tipAmount)
                put("date", date)
            }
        } catch (e: JSONException) {
            null
        }
    }
}
