package com.evvador.datas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The share of one line of a note that one VAT rate takes (table nf525_note_detail_tvas):
 * repartition is the percent of the line at this rate; unit and total amounts before (ht) and
 * after (ttc) taxes, and the discount of the share. The single-letter names are the JSON keys
 * between tills.
 */
class DetailTVACursor {
    @Expose @SerializedName("a") @JvmField var id: Long = 0
    @Expose @SerializedName("b") @JvmField var idLine: Long = 0
    @Expose @SerializedName("c") @JvmField var idNote: Long = 0
    @Expose @SerializedName("d") @JvmField var idTva: Long = 0
    @Expose @SerializedName("e") @JvmField var nTva: String? = null
    @Expose @SerializedName("f") @JvmField var rate: Float = 0f
    @Expose @SerializedName("g") @JvmField var repartition: Float = 0f
    @Expose @SerializedName("h") @JvmField var htUnit: Float = 0f
    @Expose @SerializedName("i") @JvmField var ttcUnit: Float = 0f
    @Expose @SerializedName("j") @JvmField var htTotal: Float = 0f
    @Expose @SerializedName("k") @JvmField var ttcTotal: Float = 0f
    @Expose @SerializedName("l") @JvmField var discountTotal: Float = 0f
}
