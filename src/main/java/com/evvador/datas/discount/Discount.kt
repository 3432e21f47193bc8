/*
 * Holds one discount entry: its id, group id, target object id, float value and product or rubric
 * flags, serialized by Gson under single-letter JSON keys.
 */
package com.evvador.datas.discount

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Discount (

    @SerializedName("a")
    @Expose
    var id:Long,

    @SerializedName("b")
    @Expose
    val idDiscountGroup:Long,

    @SerializedName("c")
    @Expose
    val idObjectDiscount:Long,

    @SerializedName("d")
    @Expose
    val valueDiscount:Float,

    @SerializedName("e")
    @Expose
    val isProduct:Boolean,

    @SerializedName("f")
    @Expose
    val isRubric:Boolean

): Serializable
