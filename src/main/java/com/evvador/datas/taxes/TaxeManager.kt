/*
 * Computes the tax breakdown of a ticket, for each line and for the whole note. process clears the
 * note's tax list and the running totals, then processD walks every order detail and, recursively,
 * its attributes. For each line, processD runs one TaxCalculator on the unit amount and another on
 * the discounted total. It attaches DetailTVACursor rows to the line and merges each non-zero tax
 * bucket into the note's list through add. The running totals live in instance fields, so process
 * must be the entry point, and one instance handles one note at a time.
 */
package com.evvador.datas.taxes

import android.content.Context
import com.evvador.datas.DetailTVACursor
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.tools.Tools

class TaxeManager {
    /**
     * These are running sums over all lines and nested attributes during one process call. They
     * are reset at its start and copied onto the note at its end.
     */
    var totalHT = 0f
    var totalTTC = 0f

    fun process(ctx: Context, note: NoteTicket){
        // A fresh list keeps repeated calls from piling up buckets, and it makes the later
        // note.taxes!! reads non-null.
        note.taxes = arrayListOf()
        totalHT = 0f
        totalTTC = 0f

        // processD also recurses into attributes, so attribute lines count toward these totals.
        processD(ctx, note, note.details)

        note.totalHT = totalHT
        note.totalTTC = totalTTC
    }

    private fun processD(ctx: Context, note: NoteTicket, details: List<OrderDetail>){
        for(detail in details){
            // Resetting the line's list keeps reprocessing a line from duplicating its tax rows.
            detail.taxes =  arrayListOf()

            // This calculator gets zero for the undiscounted price and the discount. Only its unit
            // figures are read.
            val unitTaxCalculator = TaxCalculator(detail.orderable.tvaCode, 0f, 0f, detail.unitLineAmount)
            unitTaxCalculator.execute()
            val totalTaxCalculator = TaxCalculator(
                detail.orderable.tvaCode,
                detail.priceWithoutDiscount,
                detail.discount,
                detail.getTotalLineAmount(false)
            )
            totalTaxCalculator.execute()

            //DETAIL TVA
            val dTVA = DetailTVACursor()
            dTVA.id = 0
            dTVA.idNote = 0
            dTVA.idLine = 0
            // The first tax row is always added to the line, even at zero. The second and
            // additional rows are added only when their total TTC is non-zero.
            dTVA.rate = detail.orderable.tvaCode.tva1.percent
            dTVA.repartition = detail.orderable.tvaCode.percentTva1
            dTVA.htUnit = unitTaxCalculator.priceHT_1
            dTVA.ttcUnit = unitTaxCalculator.priceTTC_1
            dTVA.htTotal = totalTaxCalculator.priceHT_1
            dTVA.ttcTotal = totalTaxCalculator.priceTTC_1
            dTVA.discountTotal = totalTaxCalculator.priceDiscount_1
            dTVA.nTva = detail.orderable.tvaCode.tva1.name
            dTVA.idTva = detail.orderable.tvaCode.tva1.id
            detail.taxes.add(dTVA)

            // Zero-TTC buckets are left out, so a rate with no amount never appears in the note's
            // list.
            if(totalTaxCalculator.priceTTC_1 != 0f){
                add(note, note.taxes!!, totalTaxCalculator.taxGrouping.tva1, totalTaxCalculator.priceTTC_1, totalTaxCalculator.priceTax_1, totalTaxCalculator.priceHT_1, totalTaxCalculator.priceDiscount_1)
            }

            if(totalTaxCalculator.priceTTC_2 != 0f){
                add(note, note.taxes!!, totalTaxCalculator.taxGrouping.tva2, totalTaxCalculator.priceTTC_2, totalTaxCalculator.priceTax_2, totalTaxCalculator.priceHT_2, totalTaxCalculator.priceDiscount_2)

                //DETAIL TVA 2
                val dTVA2 = DetailTVACursor()
                dTVA2.id = 0
                dTVA2.idNote = 0
                dTVA2.idLine = 0
                dTVA2.rate = detail.orderable.tvaCode.tva2.percent
                dTVA2.repartition = detail.orderable.tvaCode.percentTva2
                dTVA2.htUnit = unitTaxCalculator.priceHT_2
                dTVA2.ttcUnit = unitTaxCalculator.priceTTC_2
                dTVA2.htTotal = totalTaxCalculator.priceHT_2
                dTVA2.ttcTotal = totalTaxCalculator.priceTTC_2
                dTVA2.discountTotal = totalTaxCalculator.priceDiscount_2
                dTVA2.nTva = detail.orderable.tvaCode.tva2.name
                dTVA2.idTva = detail.orderable.tvaCode.tva2.id
                detail.taxes.add(dTVA2)
            }

            if(totalTaxCalculator.priceTTC_Additional != 0f){
                add(note, note.taxes!!, totalTaxCalculator.taxGrouping.additionalTax, totalTaxCalculator.priceTTC_Additional, totalTaxCalculator.priceTax_Additional, totalTaxCalculator.priceHT_Additional, totalTaxCalculator.priceDiscount_Additional)

                //DETAIL TVA 3/ADDITIONAL
                val dAdditional = DetailTVACursor()
                dAdditional.id = 0
                dAdditional.idNote = 0
                dAdditional.idLine = 0
                dAdditional.rate = detail.orderable.tvaCode.additionalTax.percent
                // For the additional tax, repartition is fixed at 100 rather than read from the
                // tax code.
                dAdditional.repartition = 100f
                dAdditional.htUnit = unitTaxCalculator.priceHT_Additional
                dAdditional.ttcUnit = unitTaxCalculator.priceTTC_Additional
                dAdditional.htTotal = totalTaxCalculator.priceHT_Additional
                dAdditional.ttcTotal = totalTaxCalculator.priceTTC_Additional
                dAdditional.discountTotal = totalTaxCalculator.priceDiscount_Additional
                dAdditional.nTva = detail.orderable.tvaCode.additionalTax.name
                dAdditional.idTva = detail.orderable.tvaCode.additionalTax.id
                detail.taxes.add(dAdditional)
            }

            detail.unitHT = unitTaxCalculator.priceHT
            detail.unitTTC = unitTaxCalculator.priceTTC
            detail.totalHT = totalTaxCalculator.priceHT
            detail.totalTTC = totalTaxCalculator.priceTTC

            // These sums add the unrounded line totals, while add rounds each bucket to 2
            // decimals. The note totals and the sum of the buckets can therefore differ by
            // rounding.
            totalHT += detail.totalHT
            totalTTC += detail.totalTTC

            // Attributes are processed after their parent, feeding the same note buckets and
            // running totals.
            processD(ctx, note, detail.attributes)
        }
    }

    /**
     * Merges one tax amount into the note's buckets, keyed by rate percent rather than tax id, so
     * two taxes with the same percent share a bucket. For example, two lines at the same rate with
     * TTC 12.00 and 6.00 end up as one bucket with TTC 18.00.
     */
    private fun add(note: NoteTicket, cumuls: ArrayList<NoteTaxe>, tvaRate: Tax, priceTTC: Float, priceTVA: Float, priceHT: Float, priceDiscount: Float) {
        var cumul: NoteTaxe

        var find = false
        for (c in cumuls.indices) {
            // The percents are compared with exact float equality, and only the first match is
            // updated.
            if (cumuls[c].tvaRate.percent == tvaRate.percent) {
                cumul = cumuls[c]
                find = true
                cumul.totalTTC = Tools.round(cumul.totalTTC + priceTTC, 2)
                cumul.totalTVA = Tools.round(cumul.totalTVA + priceTVA, 2)
                cumul.totalHT = Tools.round(cumul.totalHT + priceHT, 2)
                cumul.totalDiscount = Tools.round(cumul.totalDiscount + priceDiscount, 2)
                break
            }
        }

        if (!find) {
            // A new bucket gets id -99 and a 1-based position in insertion order. Its first
            // amounts are stored unrounded; only later merges round.
            cumul = NoteTaxe(-99, cumuls.size + 1, note.identification, "", tvaRate, priceHT, priceTVA, priceTTC, priceDiscount)
            cumuls.add(cumul)
        }
    }
}
