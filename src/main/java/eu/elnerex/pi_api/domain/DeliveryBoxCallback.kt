package eu.elnerex.pi_api.domain

/** The app's answer to the terminal's delivery box request: whether the goods were delivered. */
data class DeliveryBoxCallback(val deliverySuccessful: Boolean)
