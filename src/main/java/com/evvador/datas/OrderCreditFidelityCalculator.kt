/*
 * Spreads a fidelity credit over an order's details as negative credit lines.
 * executeFidelityByTaxes first gathers the details, including the attributes of formula products,
 * into a SortedList of tax groupings ordered by ascending first rate. It then walks that list,
 * using up the remaining credit detail by detail, and attaches a credit attribute wherever some
 * amount is taken.
 */
package com.evvador.datas

import androidx.recyclerview.widget.SortedList
import com.evvador.R
import com.evvador.asynctask.CheckClientAccountTask.TaxGroupingAmount
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.util.Locale
import java.util.UUID

class OrderCreditFidelityCalculator(val details: MutableList<OrderDetail>) {
    private val TAG: String = "OrderCreditFidelityCalculator"
    fun getTaxGroupingByAmount(arrayListTaxGroupings: SortedList<TaxGroupingAmount>, details: MutableList<OrderDetail>?) {
        for (detail in details!!) {
            val taxGrouping = detail.orderable.tvaCode
            var taxGroupingAmount = TaxGroupingAmount(
                taxGrouping,
                arrayListOf()
            )
            // SortedList.indexOf finds an entry by compare and then by areItemsTheSame, so details
            // with the same grouping id share one entry, and the probe itself is inserted only
            // when no entry exists yet.
            if (arrayListTaxGroupings.indexOf(taxGroupingAmount) == -1) {
                taxGroupingAmount.details.add(detail)
                arrayListTaxGroupings.add(taxGroupingAmount)
            } else {
                arrayListTaxGroupings[arrayListTaxGroupings.indexOf(taxGroupingAmount)].details.add(detail)
            }

            // Attributes of formula products are grouped as well, so a formula and its components
            // can each appear in the groupings.
            if(detail.orderable.type == Product.FORMULA_PRODUCT) {
                getTaxGroupingByAmount(arrayListTaxGroupings, detail.attributes)
            }
        }
    }

    // Spreads the fidelity credit over the details, grouped by ascending tax rate
    fun executeFidelityByTaxes(minFidelityAmount: Float) {
        // This mutable copy tracks the credit still left to spread.
        var minFidelityAmount = minFidelityAmount
        Debug.d(TAG, "executeFidelityByTaxes : $minFidelityAmount")

        val arrayListTaxGroupings = SortedList(TaxGroupingAmount::class.java, object :
            SortedList.Callback<TaxGroupingAmount>() {
            override fun onInserted(position: Int, count: Int) {}
            override fun onRemoved(position: Int, count: Int) {}
            override fun onMoved(fromPosition: Int, toPosition: Int) {}
            override fun onChanged(position: Int, count: Int) {}
            // Ordering uses only the tva1 percent, so the lowest rate absorbs credit first, and
            // entries with equal rates are told apart by grouping id.
            override fun compare(o1: TaxGroupingAmount, o2: TaxGroupingAmount): Int {
                return if (o1.taxGrouping.tva1.percent < o2.taxGrouping.tva1.percent) -1 else if (o1.taxGrouping.tva1.percent > o2.taxGrouping.tva1.percent) 1 else 0
            }
            override fun areContentsTheSame(oldItem: TaxGroupingAmount, newItem: TaxGroupingAmount): Boolean {
                return oldItem.taxGrouping.id == newItem.taxGrouping.id
            }
            override fun areItemsTheSame(item1: TaxGroupingAmount, item2: TaxGroupingAmount): Boolean {
                return item1.taxGrouping.id == item2.taxGrouping.id
            }
        })

        // The callbacks are empty, so batching only defers notifications, and the list serves as a
        // sorted, grouped container.
        arrayListTaxGroupings.beginBatchedUpdates()
        getTaxGroupingByAmount(arrayListTaxGroupings,details)
        arrayListTaxGroupings.endBatchedUpdates()

        for (i in 0 until arrayListTaxGroupings.size()) {
            val orderDetails = arrayListTaxGroupings[i].details
            for (orderDetail in orderDetails) {
                // Each detail takes at most its own total; for example, 10 of credit over totals
                // of 6 and then 8 gives credits of 6 and 4, and any later details get none.
                val minusFidelity = Math.min(
                    minFidelityAmount,
                    orderDetail.getDynamicTotalTTC(orderDetail.orderable.type != Product.FORMULA_PRODUCT)
                )
                // No line is added once the credit is used up or when the detail total is zero.
                if (minusFidelity != 0f) {
                    // The credit carries this group's tax grouping and the negated amount, and is
                    // named with the uppercased localized fidelity discount text.
                    val oCredit = Orderable(
                        -7,
                        -99,
                        MyApplication.getInstance().applicationContext
                            .getString(R.string.fidelity_order_discount).uppercase(Locale.getDefault()),
                        MyApplication.getInstance().applicationContext
                            .getString(R.string.fidelity_order_discount).uppercase(Locale.getDefault()),
                        arrayListTaxGroupings[i].taxGrouping,
                        -minusFidelity,
                        0,
                        false,
                        false,
                        0,
                        "",
                        0,
                        false,
                        false
                    )
                    // The credit is nested as an attribute of the detail it reduces, stamped with
                    // the preference prefix (default 1), the logged operator, the current time and
                    // a fresh random UUID.
                    orderDetail.addAttribute(
                        OrderDetail(
                            -99,
                            LocalPreferenceManager.getInstance(MyApplication.getInstance().applicationContext)
                                .getInteger(LocalPreferenceConstant.prefix, 1),
                            MyApplication.getInstance().userLogManager.loggedOperatorID,
                            details.size + 1,
                            Tools.now(),
                            oCredit,
                            1,
                            0f,
                            "In",
                            UUID.randomUUID().toString()
                        )
                    )
                }
                minFidelityAmount -= minusFidelity
            }
        }
    }
}
