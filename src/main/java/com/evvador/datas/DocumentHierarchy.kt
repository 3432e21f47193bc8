/*
 * Pairs a numeric id with a document number, which Gson serializes under the short keys a and b.
 */
package com.evvador.datas

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DocumentHierarchy(
    @SerializedName("a")
    @Expose
    var id:Long,
    @SerializedName("b")
    @Expose
    var nDocument:String
) {
}
