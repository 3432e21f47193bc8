package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.OrderPaymentRecyclerAdapter
import com.evvador.datas.Order
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException

/**
 * Lists the payments already recorded on the order. The system rebuilds it without the order;
 * its host puts a new one in its place once it has read the order again.
 */
class OrderPaymentListFragment(val order: Order?) : Fragment() {

    constructor() : this(null)

    private lateinit var recyclerViewPayment: RecyclerView
    private lateinit var emptyViewPayment: TextView
    private lateinit var orderPaymentsTitle: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //On crée une vue en le liant avec un fichier XML
        val view = inflater.inflate(R.layout.dialog_payment_configuration, container, false)

        emptyViewPayment = view.findViewById(R.id.emptyViewPayment)
        orderPaymentsTitle = view.findViewById(R.id.orderPaymentsTitle)
        recyclerViewPayment = view.findViewById(R.id.recyclerViewPayment)

        recyclerViewPayment.layoutManager = LinearLayoutManager(activity)



        // -----------------------------------------------------------------------------------
        // -----                                Liste des paiements
        // -----------------------------------------------------------------------------------
        initialize()
        // -----------------------------------------------------------------------------------


        return view
    }


    /**
     * Called from onCreateView after the views are bound, because it uses the lateinit view
     * fields.
     */
    private fun initialize() {

        Debug.d(TAG, "initialize / isAdded = " + isAdded)

        // Nothing is filled while the fragment is not attached to an activity, nor when the
        // system rebuilt it without the order.
        if (!isAdded || order == null) {
            return
        }

        try {

            // Hidden here whether or not the order has any payments.
            emptyViewPayment.visibility = View.GONE

            val orderPaymentRecyclerAdapter = OrderPaymentRecyclerAdapter(activity as Activity, order.payments)

            recyclerViewPayment.adapter = orderPaymentRecyclerAdapter

            // Title is the already-paid label, then the rounded total of the order's payments,
            // followed by the merchant currency symbol.
            orderPaymentsTitle.text = activity!!.getString(R.string.already_payed) + " : " + Tools.roundDecimals(context, order.payments.total) + MerchantAccount.getInstance().currency.symbol

        } catch (e: JSONException) {
            // A JSONException from reading the payments is logged, and any views set before it
            // keep their new state.
            Debug.e("GetOrderTask", "JSONException " + e.message)
        }

    }

    companion object {

        const val TAG = "OrderPaymentListFragment"
    }


}
