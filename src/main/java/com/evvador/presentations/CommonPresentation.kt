/*
 * A base customer-facing Presentation on a secondary display that shows the order total, change
 * due, the selected client's credit and loyalty points, the list of order lines, a home message
 * and a cash recycler panel. A subclass must set its content view and then call `initViews` before
 * any setter. The setters use the lateinit view fields and the adapter that only `initViews`
 * assigns, so calling them earlier throws. Amounts are formatted by `Tools.roundDecimals`, and the
 * merchant currency symbol is appended to them.
 */
package com.evvador.presentations

import android.app.Presentation
import android.content.Context
import android.view.Display
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import unnamed.DetailPresentationAdapter
import java.util.Locale

open class CommonPresentation(context: Context?, display: Display) :
    Presentation(context, display) {

    private lateinit var textViewTotal: TextView

    private lateinit var LinearLayoutClient: LinearLayout
    private lateinit var TextViewClientName: TextView
    private lateinit var TextViewClientPoints: TextView
    private lateinit var TextViewClientEuros: TextView

    private lateinit var recyclerViewDetails: RecyclerView
    private var detailPresentationAdapter: DetailPresentationAdapter? = null

    private lateinit var textViewVFDHomeMessage: TextView

    private lateinit var LinearLayoutCashRecycler: LinearLayout
    private lateinit var TextViewCashRecyclerAmount: TextView
    private lateinit var TextViewCashRecycler1: TextView
    private lateinit var TextViewCashRecycler2: TextView

    /**
     * This is the only view held as nullable, and `setChange` checks it before use, so a layout
     * without a change field is tolerated.
     */
    private var textViewChange: TextView? = null

    fun initViews() {
        textViewTotal = findViewById(R.id.textViewTotal)

        LinearLayoutClient = findViewById(R.id.LinearLayoutClient)
        TextViewClientName = findViewById(R.id.TextViewClientName)
        TextViewClientPoints = findViewById(R.id.TextViewClientPoints)
        TextViewClientEuros = findViewById(R.id.TextViewClientEuros)

        recyclerViewDetails = findViewById(R.id.recyclerViewDetails)

        textViewVFDHomeMessage = findViewById(R.id.textViewVFDHomeMessage)

        LinearLayoutCashRecycler = findViewById(R.id.LinearLayoutCashRecycler)
        TextViewCashRecyclerAmount = findViewById(R.id.TextViewCashRecyclerAmount)
        TextViewCashRecycler1 = findViewById(R.id.TextViewCashRecycler1)
        TextViewCashRecycler2 = findViewById(R.id.TextViewCashRecycler2)

        textViewChange = findViewById(R.id.textViewChange)

        // The layout manager and adapter are attached once here, and `setDetails` then only swaps
        // the adapter's data.
        recyclerViewDetails.layoutManager = LinearLayoutManager(this.context)
        detailPresentationAdapter = DetailPresentationAdapter(this.context)
        recyclerViewDetails.adapter = detailPresentationAdapter

        // The home message is read from preferences once, when the views are bound. A later change
        // to the preference is not shown until `initViews` runs again.
        textViewVFDHomeMessage.text = LocalPreferenceManager.getInstance(this.context).getString(
            LocalPreferenceConstant.VFDMessage,
            ""
        )
    }

    /**
     * The text is the total label, a space, the rounded amount and the currency symbol, with no
     * space before the symbol.
     */
    fun setTotal(total: Float) {
        textViewTotal.text = this.context.getString(R.string.a_total) + " " + Tools.roundDecimals(
            this.context,
            total
        ) + MerchantAccount.getInstance().currency.symbol
    }

    /**
     * This does nothing when the layout has no change view, so callers need not know which layout
     * is in use.
     */
    fun setChange(change: Float) {
        if (textViewChange == null) {
            return
        }
        textViewChange!!.text =
            this.context.getString(R.string.stay_to_cash) + " : " + Tools.roundDecimals(
                this.context,
                change
            ) + MerchantAccount.getInstance().currency.symbol
    }

    /**
     * This only ever makes the panel visible, and nothing in this class sets it back to GONE. The
     * amount gets the currency symbol, while both text lines are shown exactly as passed.
     */
    fun refreshCashRecycler(
        cashRecyclerLine1: String, cashRecyclerAmount: Float,
        cashRecyclerLine2: String, change: Float
    ) {
        this.LinearLayoutCashRecycler.visibility = View.VISIBLE
        TextViewCashRecyclerAmount.setText(
            Tools.roundDecimals(
                this.context,
                cashRecyclerAmount
            ) + MerchantAccount.getInstance().currency.symbol
        )
        TextViewCashRecycler1.setText(cashRecyclerLine1)
        TextViewCashRecycler2.setText(cashRecyclerLine2)
    }

    /**
     * The adapter is told that the whole data set changed, so every row is rebound. This must
     * follow `initViews`, or the `!!` on the null adapter throws.
     */
    fun setDetails(details: ArrayList<OrderDetail>) {
        detailPresentationAdapter!!.setDetails(details)
        detailPresentationAdapter!!.notifyDataSetChanged()
    }

    /**
     * The client block is hidden first, so a null client leaves it hidden.
     */
    fun showClient(client: Client?) {
        LinearLayoutClient.visibility = View.GONE
        client?.let {
            LinearLayoutClient.visibility = View.VISIBLE

            // Both fields are cleared so that a previous client's credit or points do not stay on
            // screen when this client has none.
            TextViewClientEuros.text = ""
            TextViewClientPoints.text = ""

            TextViewClientName.text = it.toString()

            // Credit is shown only when it is strictly positive. A zero or negative balance leaves
            // the field blank.
            if (it.totalCreditAmount > 0) {
                TextViewClientEuros.text = String.format(
                    "%s : %s",
                    context.getString(R.string.client_account).uppercase(Locale.ROOT),
                    Tools.roundDecimals(
                        context,
                        it.totalCreditAmount
                    ) + MerchantAccount.getInstance().currency.symbol
                )
            }

            // Points appear only when the merchant has the FIDELITY_GESTION option and the client
            // has more than zero points.
            if (MerchantAccount.getInstance()
                    .hasOption("FIDELITY_GESTION") && it.fidelityPoints > 0.0f
            ) {
                // toInt truncates toward zero, so 12.9 points display as 12.
                val points = (it.fidelityPoints.toInt())

                TextViewClientPoints.text = String.format(
                    "%d %s",
                    points,
                    context.getString(R.string.fidelity_points).uppercase(Locale.ROOT)
                )
            }
        }
    }

    companion object {
        const val TAG: String = "PaymentPresentation"
    }
}
