/*
 * Integer codes for a product's unit of measure (0 undefined, 1 liter, 2 kilogram) and three
 * lookups that turn a code into a symbol, a localized description or a title string resource id.
 * Each lookup logs its call and falls back to a neutral result for codes it does not know.
 */
package com.evvador.datas

import android.content.Context
import com.evvador.R
import com.evvador.utility.Debug

class UnitMeasure {
    companion object {

        val UNDEFINED = 0
        val LITER = 1
        val KILOGRAM = 2

        val TAG = "UnitMeasure"

        fun getSymbol(unitMeasure: Int): String {
            Debug.d(TAG, "getSymbol() is called / unitMeasure = $unitMeasure")
            // Codes other than 1 or 2, including 0 and negatives, return an empty symbol.
            if (unitMeasure > UNDEFINED) {
                if (unitMeasure == LITER) {
                    return "l"
                } else if (unitMeasure == KILOGRAM) {
                    return "kg"
                }
            }
            return ""
        }

        fun getDescriptionText(ctx: Context, unitMeasure: Int): String {
            Debug.d(TAG, "getDescriptionText() is called / unitMeasure = $unitMeasure")
            // A positive code that is neither 1 nor 2, such as 3, still returns the "unit measure
            // : " prefix with nothing after it. Zero or below returns an empty string.
            if (unitMeasure > UNDEFINED) {
                var description = ctx.getString(R.string.unit_measure) + " : "
                if (unitMeasure == LITER) {
                    description += ctx.getString(R.string.liter)
                } else if (unitMeasure == KILOGRAM) {
                    description += ctx.getString(R.string.kilogram)
                }
                return description
            }
            return ""
        }

        /**
         * Returns a string resource id, not text. Unknown or undefined codes default to the
         * generic change-quantity title.
         */
        fun getTitleText(unitMeasure: Int): Int {
            Debug.d(TAG, "getTitleText() is called / unitMeasure = $unitMeasure")
            if (unitMeasure > UNDEFINED) {
                if (unitMeasure == LITER) {
                    return R.string.change_volume
                } else if (unitMeasure == KILOGRAM) {
                    return R.string.change_weight
                }
            }
            return R.string.change_quantity
        }
    }
}
