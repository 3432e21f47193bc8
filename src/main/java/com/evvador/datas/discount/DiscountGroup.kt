package com.evvador.datas.discount

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A set of discounts by rubric and product (/discounts) valid from dateStart to dateEnd; an
 * automatic one applies itself to new notes. Group -99 holds the discounts typed on a note.
 * The single-letter names are the JSON keys between tills.
 */
class DiscountGroup(
    @SerializedName("a") @Expose val id: Long,
    @SerializedName("b") @Expose val name: String,
    @SerializedName("c") @Expose val dateStart: String,
    @SerializedName("d") @Expose val dateEnd: String,
    @SerializedName("e") @Expose val listDiscount: List<Discount>,
    @SerializedName("f") @Expose val automatic: Boolean
) : Serializable {
    override fun toString(): String = name
}
