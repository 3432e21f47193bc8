package com.evvador.datas.country

import android.content.Context

import com.evvador.R

class CountrySpecification {

    companion object {
        val TAG = "CountrySpecification"

        /**
         * @return [Boolean] True if it can create an invoice.
         */
        @JvmStatic
        fun canInvoice(): Boolean {
            var res = true
            try {
                // Invoicing is allowed by default; only a point of sale set to Mauritius turns it
                // off.
                res = !Country.isMaurice()
            } catch (ignored: Exception) {
            }
            return res
        }

        /**
         * @return [Boolean] True if it can request an update on an old payment.
         */
        @JvmStatic
        fun canUpdateOldPayment(): Boolean {
            // Turned off for France and its overseas departments; an unknown country allows it.
            return !Country.isFranceAndDomTom()
        }

        /**
         * @param ctx useful to get a String from resources.
         * @return [String] the fiscal title for tickets.
         */
        @JvmStatic
        fun getFiscalTicketTerm(ctx: Context):String {
            var fiscalTicketTerm = ctx.getString(R.string.ticket)
            if (Country.isMaurice()) {
                // Mauritius gets this fixed English string instead of a localized resource.
                fiscalTicketTerm = "NUM VAT INVOICE"
            }
            return fiscalTicketTerm
        }

        /**
         * @return [Boolean] True if, on the printed payment, it have to display sub-total price.
         */
        @JvmStatic
        fun haveSubTotal(): Boolean {
            var res = false
            if (Country.isCanada()) {
                res = true
            }
            return res
        }

        /**
         * @return [Int] An integer that represent the hour periodicity.
         */
        @JvmStatic
        fun haveHourPeriodicity(): Int {
            // 0 means no periodicity; France and its overseas departments use 24.
            var res = 0
            if (Country.isFranceAndDomTom()) {
                res = 24
            }
            return res
        }

        /**
         * @param amount [Float] The amount to compare.
         * @return [Boolean] True if it have to print up to the amount.
         */
        @JvmStatic
         fun haveToPrintUpTo(amount: Float): Boolean {
            return false
        }
    }
}
