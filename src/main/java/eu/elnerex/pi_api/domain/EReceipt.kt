package eu.elnerex.pi_api.domain

/** Extra lines for the electronic receipt: header, body and footer; any may be null. */
data class EReceipt(val header: List<String>?, val body: List<String>?, val footer: List<String>?)
