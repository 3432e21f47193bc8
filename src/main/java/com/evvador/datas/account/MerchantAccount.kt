/*
 * Holds the merchant's account settings as one shared object, filled from the JSON that the
 * database's account helper keeps. The first call to getInstance or to the instance property
 * builds it, and its init block runs initialize at once. initialize reads the "object" member,
 * copies the plain fields, builds the nested app, currency, licence and resaler objects, and
 * rebuilds the barcode template list and the feature-name list. Feature checks then go through
 * hasOption against options. Calling initialize again reloads every field from whatever JSON the
 * helper holds at that time.
 */
package com.evvador.datas.account

import com.evvador.datas.MyDataMenu
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import org.json.JSONObject

class MerchantAccount {

    @SerializedName("people_attribute")
    @Expose
    var ID_PeopleAttribute: Long = 0

    @SerializedName("table_attribute")
    @Expose
    var ID_TableAttribute: Long = 0

    @SerializedName("id_shipping_tax_grouping")
    @Expose
    var IdShippingTaxGrouping: Long = 0

    @SerializedName("id_delivery_tax_grouping")
    @Expose
    var IdDeliveryTaxGrouping: Long = 0

    /**
     * Set only by initialize; because initialize runs from init, a missing or non-object
     * "android_app" makes the constructor throw, so this is never left unset on a built instance.
     */
    @SerializedName("android_app")
    @Expose
    lateinit var app: MerchantAccountApp

    @SerializedName("currency")
    @Expose
    lateinit var currency: MerchantAccountCurrency

    @SerializedName("licence")
    @Expose
    lateinit var licence: MerchantAccountLicence

    /**
     * Unlike the other lateinit fields, this is assigned only when "invoicing_terms" is present,
     * so reading it on an account without that key throws UninitializedPropertyAccessException.
     */
    @SerializedName("invoicing_terms")
    @Expose
    lateinit var invoicingTerms: JsonObject

    // Ajouter les informations du revendeur ici
    @SerializedName("resaler")
    @Expose
    lateinit var resaler: MerchantAccountResaler

    /**
     * Holds the "name" of each entry in the JSON "features" array, not the "options" key;
     * hasOption searches this list.
     */
    @SerializedName("options")
    @Expose
    var options = ArrayList<String>()

    @SerializedName("id_activity")
    @Expose
    var idActivity: Int = 0

    @SerializedName("id_agency")
    @Expose
    var idAgency: Int = 0

    @SerializedName("is_internal")
    @Expose
    var isInternal: Boolean = false

    @SerializedName("is_trial")
    @Expose
    var isTrial: Boolean = false

    /**
     * The default of 2 holds only until the init block runs, because initialize always overwrites
     * it from "activate".
     */
    @SerializedName("activate")
    @Expose
    var activate = 2

    @SerializedName("expiration")
    @Expose
    var expiration: String = ""

    @SerializedName("mail")
    @Expose
    var mail: String = ""

    @SerializedName("id_stripe_subscription")
    @Expose
    var idStripeSubscription: String = ""

    @SerializedName("prepare_template")
    @Expose
    var prepareTemplate: JSONObject? = null

    @SerializedName("barcode_template")
    @Expose
    var barcodeTemplate : ArrayList<String> = arrayListOf()

    val mInstance: Void? = null

    companion object {
        const val TAG = "MerchantAccount"
        private var mInstance: MerchantAccount? = null

        /**
         * Creates the instance on first use and returns the same one afterwards; building it runs
         * initialize, so the account JSON must already be loaded in the database helper before the
         * first call.
         */
        fun getInstance(): MerchantAccount {
            if (mInstance == null){
                mInstance = MerchantAccount()
            }
            return mInstance!!
        }

        /** The Kotlin callers read it as a property. */
        val instance: MerchantAccount
            @JvmName("instance") get() = getInstance()
    }

    init {
        Debug.d(TAG, "init() is called")
        initialize()
    }

    fun initialize() {
        Debug.d(TAG, "initialize() is called")
        val gson = MyApplication.getInstance().database.accountHelper.gson
        // Each key read with [] must exist: a missing key gives null and the chained as* call
        // fails, and a JSON null makes asBoolean, asLong, asInt or asString throw.
        val jsonObject = gson["object"].asJsonObject
        isInternal = jsonObject["is_internal"].asBoolean
        isTrial = jsonObject["is_trial"].asBoolean
        ID_PeopleAttribute = jsonObject["people_attribute"].asLong
        ID_TableAttribute = jsonObject["table_attribute"].asLong
        IdShippingTaxGrouping = jsonObject["id_shipping_tax_grouping"].asLong
        IdDeliveryTaxGrouping = jsonObject["id_delivery_tax_grouping"].asLong
        idActivity = jsonObject["id_activity"].asInt
        activate = jsonObject["activate"].asInt
        expiration = jsonObject["expiration"].asString
        mail = jsonObject["mail"].asString
        val jsonObjectResaler = jsonObject["resaler"].asJsonObject

        resaler = MerchantAccountResaler(jsonObjectResaler)

        val jsonObjectLicence = jsonObject["licence"].asJsonObject
        licence = MerchantAccountLicence(jsonObjectLicence)
        val jsonObjectApp = jsonObject["android_app"].asJsonObject
        app = MerchantAccountApp(jsonObjectApp)
        val jsonObjectCurrency = jsonObject["currency"].asJsonObject
        currency = MerchantAccountCurrency(jsonObjectCurrency)

        // The key must still be present for isJsonNull to be called; a JSON null keeps the
        // previous idAgency, which is 0 on the first load.
        if (!jsonObject["id_agency"].isJsonNull) {
            idAgency = jsonObject["id_agency"].asInt
        }

        // The template arrives as a string that holds JSON text, so it is parsed a second time
        // with org.json; malformed text throws JSONException.
        if (!jsonObject["prepare_template"].isJsonNull) {
            val prepareTemplate = jsonObject["prepare_template"].asString
            this.prepareTemplate = JSONObject(prepareTemplate)
        }

        // Cleared before filling so a repeated initialize does not append duplicates; this key is
        // optional, checked with has(), unlike "features".
        barcodeTemplate = arrayListOf()
        if(jsonObject.has("barcode_templates") && !jsonObject["barcode_templates"].isJsonNull){
            val jsonArray = jsonObject.getAsJsonArray("barcode_templates")
            for(i in 0 until jsonArray.size()){
                barcodeTemplate.add(jsonArray[i].asString)
            }
        }

        // "features" must be present but may be null, which leaves options empty; each entry must
        // be an object with a string "name", e.g. [{"name":"STOCK_GESTION"}] gives
        // ["STOCK_GESTION"].
        options = ArrayList()
        if (!jsonObject["features"].isJsonNull) {
            val arrayJsonObject = jsonObject.getAsJsonArray("features")
            for (i in 0 until arrayJsonObject.size()) {
                options.add(arrayJsonObject[i].asJsonObject["name"].asString)
            }
        }
        // If the key is absent, invoicingTerms keeps the value from an earlier load, or stays
        // unset on the first one.
        if (jsonObject.has("invoicing_terms")) {
            invoicingTerms = jsonObject["invoicing_terms"].asJsonObject
        }
    }

    /**
     * True when idActivity matches one of four activity ids from MyDataMenu; any other value,
     * including the default 0 unless one of those ids is 0, gives false.
     */
    val isFoodActivity: Boolean
        get() = (idActivity == MyDataMenu.DataMenuItemActivities.ACTIVITY_RESTAURANT.id
                || idActivity == MyDataMenu.DataMenuItemActivities.ACTIVITY_FASTFOOD.id
                || idActivity == MyDataMenu.DataMenuItemActivities.ACTIVITY_BAKERY.id
                || idActivity == MyDataMenu.DataMenuItemActivities.ACTIVITY_BAR.id)

    /**
     * An exact, case-sensitive match against the feature names; indexOf >= 0 is the same test as
     * contains.
     */
    fun hasOption(option: String): Boolean {
        return options.indexOf(option) >= 0
    }

    /**
     * This and the following helpers each test one fixed feature name, so they return false until
     * initialize has loaded a features array that contains that name.
     */
    fun hasStockOption(): Boolean {
        return hasOption("STOCK_GESTION")
    }

    fun hasCashlessOption(): Boolean {
        return hasOption("CASHLESS_GESTION")
    }

    fun hasKitchenDisplayOption(): Boolean {
        return hasOption("KITCHEN_DISPLAY_GESTION")
    }

    fun hasSharedNoteOption(): Boolean {
        return hasOption("SHARED_NOTE_GESTION")
    }

    fun hasPaymentLinkOption(): Boolean {
        return hasOption("PAYMENT_LINK_GESTION")
    }

    fun hasPmsOption(): Boolean {
        return hasOption("PMS_GESTION")
    }

    fun hasFiscalLawOption(): Boolean {
        return hasOption("FISCAL_LAW_GESTION")
    }

    fun hasKlixiBeautyOption(): Boolean {
        return hasOption("KLIXI_BEAUTY_GESTION")
    }
}
