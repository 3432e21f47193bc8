/*
 * Record of one printed document with its identifiers, counts, types, date and software version,
 * plus signature fields that are set after construction. getRestitutionSignature turns the
 * certificate number resource and the signature into a short label, and the companion keeps two
 * date formats shared by every instance.
 */
package com.evvador.datas

import android.content.Context
import com.evvador.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrintHistory(val id: Long, val idNote: Long, val nDocument: String, val serviceDate: String, val nbPrint: Int,
                   val nLines: Int, val nLog: String, val typeDocument: String, val typePrint: Int,
                   val comment: String, val date: Date, val softwareVersion: String) {
    var isFirstSignature = "O"
    var signature: String? = null
    var lastSignature: String? = null

    fun getRestitutionSignature(ctx: Context): String {
        try {
            // Any failure falls to the catch and yields an empty string. This covers a null
            // signature, where the !! throws, and one shorter than 19 characters, as does a
            // certificate number of zero or less.
            if (ctx.resources.getInteger(R.integer.nf_certificate_number) > 0) {
                // Certificate number followed by characters 3, 7, 13 and 19 of the signature
                return "(NF525) B " + String.format(Locale.getDefault(), "%04d", ctx.resources.getInteger(R.integer.nf_certificate_number)) + " " + signature!![2] + signature!![6] + signature!![12] + signature!![18]
            }
        } catch (ignored: Exception) {}
        return ""
    }

    companion object {
        /**
         * Both formats live in the companion, so every PrintHistory uses the same instance. This
         * one produces a 14-digit stamp with no separators.
         */
        var signatureDateFormat: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
}
