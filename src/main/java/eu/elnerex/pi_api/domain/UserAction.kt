package eu.elnerex.pi_api.domain

/** An action the REST service asks of the app before a payment can end. */
enum class UserAction {
    DELIVERYBOX
}
