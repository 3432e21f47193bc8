package eu.elnerex.pi_api.domain

/** What the terminal shows at the moment, as polled during a payment. */
data class DisplayMessage(val mainText: String?, val subText: String?)
