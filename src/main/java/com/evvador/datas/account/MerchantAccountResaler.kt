/*
 * Reads reseller details from JSON. The id is required, and the other fields stay "" when their
 * value is JSON null. isResalerStripe reports whether a usable Stripe Connect id is set.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountResaler(jsonObject: JsonObject) {

    @SerializedName("id")
    @Expose
    val id: Long

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("support")
    @Expose
    var supportMail: String = ""

    @SerializedName("support_phone")
    @Expose
    var supportPhone: String = ""

    @SerializedName("id_stripe_connect")
    @Expose
    private var idStripeConnect: String = ""

    init {
        id = jsonObject["id"].asLong
        // Every key must be present, because calling isJsonNull on the null returned for a missing
        // key fails; only an explicit JSON null is skipped.
        if(!jsonObject["name"].isJsonNull) {
            name = jsonObject["name"].asString
        }
        if(!jsonObject["support"].isJsonNull){
            supportMail = jsonObject["support"].asString
        }

        if(!jsonObject["support_phone"].isJsonNull){
            supportPhone = jsonObject["support_phone"].asString
        }

        if(!jsonObject["id_stripe_connect"].isJsonNull){
            idStripeConnect = jsonObject["id_stripe_connect"].asString
        }
    }

    /**
     * Returns false for "" and for the placeholder "acct_UNDEFINED", and true for any other value,
     * e.g. "acct_123".
     */
    fun isResalerStripe() : Boolean{
        if(idStripeConnect.isEmpty()){
            return false
        }
        return idStripeConnect != "acct_UNDEFINED"
    }
}
