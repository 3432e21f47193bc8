package eu.elnerex.pi_api.domain

/** The outcome of a terminal action (status, closing, last ticket …) as the REST service reports it. */
data class TerminalResponse(val result: String?, val terminalStatus: String?, val receipt: List<String>?)
