/*
 * Shows a cash counting dialog with one input per cash value of the merchant's currency, a running
 * total, and a tab listing saved counts. The init block builds a NumberValueRecord with every
 * count at zero and binds it to a NumberInputAdapter, whose onValueChanged refreshes the total. It
 * also loads the history list once. Confirming dismisses the dialog, saves the record when its sum
 * is positive and passes the sum to the abstract onValid.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.NumberInputAdapter
import com.evvador.adapter.NumberValueRecordAdapter
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.google.android.material.tabs.TabLayout

abstract class CoinInventoryDialog(context: Context) : MyDialog(context, View.inflate(context, R.layout.dialog_coin_inventory, null)) {
    val numberValueRecord: NumberInputAdapter.NumberValueRecord
    var adapter: NumberInputAdapter
    val tabLayout: TabLayout = findViewById(R.id.title_tab)
    var totalTextView: TextView
    val historyRecyclerView: RecyclerView = findViewById(R.id.historyRecyclerView)
    val relativeLayoutList: RelativeLayout = findViewById(R.id.listRelativeLayout)

    init {

        // Each cash value of the currency becomes an item with count 0, so a new dialog starts at
        // a total of 0.
        val valueItems = MerchantAccount.getInstance().currency.cashValues.map {
            NumberInputAdapter.NumberValueItem(it.toFloat(), 0)
        }

        numberValueRecord = NumberInputAdapter.NumberValueRecord(
            Tools.now(),
            ArrayList(valueItems)
        )

        setNegativeVisibility(View.GONE)
        setPositiveListener {
            dismiss()
            val sum: Float = numberValueRecord.sum
            // A zero sum is not stored in history, but onValid still runs and receives 0.
            if (sum > 0) {
                MyApplication.getInstance().database.cashValueHistoryHelper.insert(numberValueRecord)
            }

            onValid(sum)
        }

        adapter = object : NumberInputAdapter(numberValueRecord) {
            override fun onValueChanged() {
                updateTotal()
            }
        }

        totalTextView = findViewById(R.id.total)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Value inputs are laid out two per row.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter

        // The history is read once, when the dialog is built.
        val history: List<NumberInputAdapter.NumberValueRecord> = MyApplication.getInstance().database.cashValueHistoryHelper.get()

        val historyAdapter = NumberValueRecordAdapter(context, history)

        historyRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        historyRecyclerView.adapter = historyAdapter


        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab 0 shows the input grid, and any other tab shows the history list.
                if (tab.position == 0) {
                    historyRecyclerView.visibility = View.GONE
                    relativeLayoutList.visibility = View.VISIBLE
                }
                else {
                    relativeLayoutList.visibility = View.GONE
                    historyRecyclerView.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })


        // This call must stay after totalTextView is assigned earlier in this block; it shows the
        // starting total of 0.
        updateTotal()
    }

    fun updateTotal() {
        val sum: Float = numberValueRecord.sum
        // The rounded sum is followed directly by the currency symbol, with no space between them.
        totalTextView.text = "${Tools.roundDecimals(context, sum)}${MerchantAccount.getInstance().currency.symbol}"
    }

    abstract fun onValid(amount: Float)

    companion object {
        const val TAG = "CoinInventoryDialog"
    }
}
