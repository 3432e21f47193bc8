package com.evvador.datas.payment

import com.evvador.R
import java.util.Locale

object PaymentMeanIcon {

    /**
     * A built-in mean keeps its own icon; a mean of the account gets one from the words of its
     * name, the first matching group winning, and the banknotes when none matches.
     */
    fun getIconForName(paymentMean: PaymentMean): Int {
        if (paymentMean.ressource != 0) {
            return paymentMean.ressource
        }
        val name = paymentMean.name.uppercase(Locale.ROOT)
        return when {
            name.contains("CB") || name.contains("CARTE") || name.contains("CARD") -> R.drawable.ic_pm_credit_card
            name.contains("CHEQUE") || name.contains("CHÈQUE") -> R.drawable.ic_pm_check
            name.contains("VIREMENT") || name.contains("TRANSFER") -> R.drawable.ic_pm_virement
            name.contains("ESPECE") || name.contains("ESPÈCE") || name.contains("CASH") -> R.drawable.ic_pm_cash
            name.contains("TICKET") || name.contains("TITRE") -> R.drawable.ic_pm_lunch
            else -> R.drawable.ic_pm_money
        }
    }
}
