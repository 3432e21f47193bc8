/*
 * Builds a serializable receipt for one share of a ticket. The constructor copies the ticket's tax
 * lines and scales each total down to this share's amount, and the getters sum those scaled lines.
 * The three signature fields start empty and are set from outside; getRestitutionSignature reads
 * characters of signature to build a certificate label.
 */
package com.evvador.printing.model

import android.content.Context
import com.evvador.R
import com.evvador.datas.taxes.NoteTaxe
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

class Justificatif {
    
    /**
     * Gson writes each exposed field under a one-letter key from a to l, so renaming a property
     * keeps the format while changing a key changes it.
     */
    @SerializedName("a")
    @Expose
    @JvmField
    val people: Int
    
    @SerializedName("b")
    @Expose
    @JvmField
    val amount: Float
    
    @SerializedName("c")
    @Expose
    @JvmField
    val libelle: String
    
    @SerializedName("d")
    @Expose
    @JvmField
    var number: Int = 0
    
    @SerializedName("e")
    @Expose
    @JvmField
    val taxes: ArrayList<NoteTaxe>
    
    @SerializedName("f")
    @Expose
    @JvmField
    val date: String
    
    @SerializedName("g")
    @Expose
    @JvmField
    var lastSignature: String
    
    @SerializedName("h")
    @Expose
    @JvmField
    var reportSignature: String
    
    @SerializedName("i")
    @Expose
    @JvmField
    var signature: String
    
    @SerializedName("j")
    @Expose
    @JvmField
    val idTicket: Long
    
    @SerializedName("k")
    @Expose
    private val nDocument: String
    
    @SerializedName("l")
    @Expose
    @JvmField
    val serviceDate: String
    
    constructor(
        ticketTotalTTC: Float, getTaxes: ArrayList<NoteTaxe>,
        idTicket: Long, nDocument: String, serviceDate: String,
        people: Int, amount: Float, libelle: String
    ) {
        this.idTicket = idTicket
        this.nDocument = nDocument
        this.serviceDate = serviceDate
        this.people = people
        this.amount = amount
        this.libelle = libelle
        this.lastSignature = ""
        this.reportSignature = ""
        this.signature = ""
        this.date = Tools.now()
        this.taxes = ArrayList()
        
        for (n in getTaxes) {
            try {
                // Each line is cloned, so the scaling below never alters the caller's list; a line
                // whose clone fails is logged and left out of every total.
                taxes.add(n.clone())
            } catch (e: CloneNotSupportedException) {
                Debug.e(TAG, "CloneNotSupportedException " + e.message)
            }
        }
        
        // Need to fit out the rate for this taxes
        val rate = ticketTotalTTC / this.amount
        
        // rate is ticketTotalTTC divided by amount, and each total is divided by it: a ticket of
        // 100 with a share of 25 gives rate 4, so a totalHT of 80 becomes 20, rounded to two
        // decimals.
        for (n in taxes) {
            n.totalHT = Tools.round(n.totalHT/rate, 2)
            n.totalTTC = Tools.round(n.totalTTC/rate, 2)
            n.totalTVA = Tools.round(n.totalTVA/rate, 2)
            n.totalDiscount = Tools.round(n.totalDiscount/rate, 2)
        }
    }
    
    /**
     * Sums the scaled totalTVA of the kept lines; discountAmount and htmlAmount do the same for
     * totalDiscount and totalHT.
     */
    val taxAmount: Float
        get() {
            var result = 0f
            for (n in taxes)
                result += n.totalTVA
            return result
        }
    
    val discountAmount: Float
        get() {
            var result = 0f
            for (n in taxes)
                result += n.totalDiscount
            return result
        }
    
    val htmlAmount: Float
        get() {
            var result = 0f
            for (n in taxes)
                result += n.totalHT
            return result
        }
    
    fun getnDocument(): String {
        return nDocument
    }
    
    fun getRestitutionSignature(ctx: Context): String {
        try {
            if (ctx.resources.getInteger(R.integer.nf_certificate_number) > 0) {
                // Only when the certificate resource is above zero: prefix, number padded to four
                // digits (12 gives 0012), then the signature characters at indices 2, 6, 12 and
                // 18; a signature shorter than 19 characters throws, is logged, and an empty
                // string is returned.
                return "(NF525) B " + String.format(Locale.getDefault(), "%04d", ctx.resources.getInteger(R.integer.nf_certificate_number)) + " " + signature[2] + signature[6] + signature[12] + signature[18]
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
        return ""
    }
    
    companion object {
        
        const val TAG = "Justificatif"
    }
}
