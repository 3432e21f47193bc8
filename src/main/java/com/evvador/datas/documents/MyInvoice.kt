/*
 * Builds invoices as a NoteTicket subclass that adds an invoice id and an invoice reference. The
 * constructor passes every ticket field up to NoteTicket and keeps only those two itself.
 * convertFromNoteTicket turns an existing ticket into an invoice. It copies the ticket's data,
 * stamps the current app name and time, sets the client, then copies totals and taxes.
 * getRestitutionSignature builds a short printable signature line from the certificate number and
 * the stored signature.
 */
package com.evvador.datas.documents

import android.content.Context
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.SaleMethod
import com.evvador.datas.Service
import com.evvador.datas.logs.UserLog
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

class MyInvoice : NoteTicket {
    /**
     * Not serialized through Gson annotations, unlike invoiceReference, and set to 0 when created
     * by convertFromNoteTicket.
     */
    val idInvoice: Long

    /**
     * Written under the JSON key "inv_ref"; it holds the rInvoice string passed to
     * convertFromNoteTicket.
     */
    @SerializedName("inv_ref")
    @Expose
    var invoiceReference: String?

    constructor(
        ctx: Context,
        idInvoice: Long,
        idNote: Long,
        idTicket: Long,
        codeDevice: Int,
        typeDocument: String?,
        typeOperation: String?,
        softwareVersion: String?,
        saleMethod: SaleMethod?,
        date: String,
        details: ArrayList<OrderDetail>,
        comment: String?,
        service: Service?,
        level: Long,
        nNote: Int,
        rNote: String?,
        nTicket: Int,
        rTicket: String?,
        invoiceReference: String?,
        payments: PaymentArrayList?,
        society: String?,
        address: String?,
        postalCode: String?,
        city: String?,
        country: String?,
        operator: UserLog,
        invoicingTerms: JsonObject
    ) : super(
        ctx,
        idNote,
        idTicket,
        codeDevice,
        typeDocument,
        typeOperation,
        softwareVersion,
        saleMethod,
        date,
        details,
        comment,
        service,
        level,
        nNote,
        rNote,
        nTicket,
        rTicket,
        payments,
        society,
        address,
        postalCode,
        city,
        country,
        operator,
        invoicingTerms
    ) {
        this.idInvoice = idInvoice
        this.invoiceReference = invoiceReference
    }

    /**
     * Returns an empty string when there is no signature, when the configured certificate number
     * is not positive, or when any exception occurs.
     */
    override fun getRestitutionSignature(ctx: Context): String {
        try {
            if (signature != null && ctx.resources.getInteger(R.integer.nf_certificate_number) > 0) {
                val certificate_number =
                    String.format(
                        Locale.getDefault(),
                        "%04d",
                        ctx.resources.getInteger(R.integer.nf_certificate_number)
                    )
                // Joins only the elements at indices 2, 6, 12 and 18 of signature; a shorter
                // signature throws and falls through to the catch.
                return "(NF525) B " + certificate_number + " " + signature!![2] + signature!![6] + signature!![12] + signature!![18]
            }
        } catch (e: Exception) {
            Debug.e("NoteTicket", "Exception " + e.message)
        }
        return ""
    }

    companion object {
        fun convertFromNoteTicket(
            ctx: Context,
            rInvoice: String,
            noteTicket: NoteTicket,
            invoicingTerms: JsonObject
        ): MyInvoice {
            // Passes 0 as idInvoice, uses the current time as the date and the ticket number and
            // reference as nTicket and rTicket.
            val invoice = MyInvoice(
                ctx,
                0,
                noteTicket.idNote,
                noteTicket.idTicket,
                noteTicket.codeDevice,
                noteTicket.typeDocument,
                noteTicket.typeOperation,
                MyApplication.getInstance().getAppName(),
                noteTicket.saleMethod,
                Tools.now(),
                noteTicket.details,
                noteTicket.comment,
                noteTicket.service,
                noteTicket.level,
                noteTicket.getnNote(),
                noteTicket.getrNote(),
                noteTicket.ticketNumber,
                noteTicket.ticketReference,
                rInvoice,
                noteTicket.payments,
                noteTicket.society,
                noteTicket.address,
                noteTicket.postalCode,
                noteTicket.city,
                noteTicket.codeCountry,
                noteTicket.log,
                invoicingTerms
            )
            // Sets the client after construction, with the ticket's client and false as the third
            // argument.
            invoice.setClient(
                ctx,
                noteTicket.client,
                false
            )
            // Totals and taxes are copied from the source ticket only after the invoice and its
            // client are set.
            invoice.totalTTC = noteTicket.totalTTC
            invoice.taxes = noteTicket.taxes
            return invoice
        }
    }
}
