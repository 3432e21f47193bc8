/*
 * Holds one payment terminal choice: a type id, display texts, an icon resource and the active
 * connection type; hasSettings returns true only for ten listed type ids.
 */
package com.velrelin

class TPE(var id: CreditCardPaymentManager.CreditCardType?, var name: String, var description: String, var icon: Int, var actualConnection: CreditCardPaymentManager.CreditCardType?) {
    var isUsed = false

    fun hasSettings(): Boolean {
        when (id) {
            CreditCardPaymentManager.CreditCardType.ZalsaVel, CreditCardPaymentManager.CreditCardType.Concert_Protocol, CreditCardPaymentManager.CreditCardType.MyPOSPaymentSlave, CreditCardPaymentManager.CreditCardType.Ingenico_BT, CreditCardPaymentManager.CreditCardType.CCV_Protocol, CreditCardPaymentManager.CreditCardType.PayBridge, CreditCardPaymentManager.CreditCardType.Sum_UP, CreditCardPaymentManager.CreditCardType.VIVA_WALLET, CreditCardPaymentManager.CreditCardType.Nepting_Payment, CreditCardPaymentManager.CreditCardType.Smile_And_Payment -> return true
            else -> return false
        }
    }

    init {
        // Computed once here, so later changes to id or actualConnection leave isUsed as it was;
        // two null types also count as a match.
        isUsed = id == actualConnection
    }

}
