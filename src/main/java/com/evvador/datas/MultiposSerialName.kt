/*
 * Maps each document, detail and ticket field to the short key string used for it.
 */
package com.evvador.datas

class MultiposSerialName {
    companion object {
        /**
         * Every value is distinct. Names use the doc_ prefix for document fields, while the
         * invoice reference uses inv_ and the ticket type tick_.
         */
        const val documentdate = "doc_ah"
        const val documentAddress = "doc_al"
        const val documentSociety = "doc_ak"
        const val documentnTable = "doc_f"
        const val documentcity = "doc_an"
        const val documentpostalCode = "doc_am"
        const val documentcodeCountry = "doc_ao"
        const val documentsoftwareVersion = "doc_i"

        // Document
        const val documentclient = "doc_aw"
        const val documentclientReceiver = "doc_awR"
        const val documentsaleMethod = "doc_ay"
        const val invoiceRef = "inv_ref"

        // Détails
        const val documentdetails = "doc_ax"
        const val documentComment = "doc_com"
        const val documentNPeople = "doc_e"
        const val documentTotalTTC = "doc_d"

        // Ticket
        const val ticketTypeDocument = "tick_as"
    }
}
