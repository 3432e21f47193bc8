/*
 * Holds the payment type codes that the dialog compares against, and the payment descriptions
 * offered in its dropdown, whose text comes from string resources.
 */
package com.normera

import com.evvador.R
import com.evvador.utility.MyApplication
import java.util.Objects

class NormeraConstant {

    companion object {
        val TYPE_ADVANCE_PAYMENT = 1
        val TYPE_CREDIT_PAYMENT = 3
        val TYPE_ORDER_PAYMENT = 4

        /**
         * Each constant reads its string through MyApplication when the enum class is first
         * initialised, so the application instance must exist by then. toString returns that text,
         * which the dropdown displays.
         */
        enum class DescriptionPayment(val value: String) {

            FILL_ACCOUNT(
                Objects.requireNonNull(
                    MyApplication.getInstance().resources.getString(R.string.normera_desciption_payent_fill_account)
                )
            ),
            PAYMENT_ORDER(
                Objects.requireNonNull(
                    MyApplication.getInstance().resources.getString(R.string.normera_desciption_payent_payment_order)
                )
            ),
            PAYMENT_CREDIT(
                Objects.requireNonNull(
                    MyApplication.getInstance().resources.getString(R.string.normera_desciption_payent_payment_credit)
                )
            );

            override fun toString(): String {
                return value
            }
        }

    }


}
