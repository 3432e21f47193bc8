/*
 * Shows the current service's order intents in a one-column list with pull-to-refresh.
 * onCreateView builds the view, links the swipe gesture to loadData and calls loadData once
 * itself. loadData empties the list when ServiceManager has no current service; otherwise it runs
 * GetOrderIntentsTask and copies the result into the adapter's order list. The adapter and the
 * refresh layout are shared between view setup and the task callbacks, so loadData needs
 * onCreateView to have assigned them first. The adapter's click callbacks are implemented here
 * with empty bodies.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.adapter.ListOrderIntentRecyclerAdapter
import com.evvador.adapter.TicketAdapter
import com.evvador.asynctask.GetOrderIntentsTask
import com.evvador.datas.Order
import com.evvador.manager.ServiceManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.ItemClickSupport
import com.evvador.utility.NpaGridLayoutManager

class OrderIntentFragment : Fragment(), ListOrderIntentRecyclerAdapter.ClickAdapterListener {

    private lateinit var ordersView: RecyclerView
    private lateinit var notesAdapter: TicketAdapter
    protected lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private var emptyView: LinearLayout? = null
    private var emptyViewTextView: TextView? = null
    protected var orderRecyclerAdapter: ListOrderIntentRecyclerAdapter? = null


    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //---------------                            Gestion du cycle de vie du fragment
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Debug.d(TAG, "onCreateView() is called $this")

        //On crée une vue en le liant avec un fichier XML
        val view = inflater.inflate(R.layout.order_intent_view, container, false)

        ordersView = view.findViewById(R.id.listView1) as RecyclerView

        // getGridCount returns 1, so the grid shows one order per row.
        ordersView.layoutManager = NpaGridLayoutManager(activity, getGridCount())
        ordersView.setHasFixedSize(true)

        notesAdapter = TicketAdapter(requireActivity() as MyAppCompatActivity, ordersView, layoutNote)
        ItemClickSupport.addTo(ordersView).setOnItemClickListener { recyclerView, position, v ->
        }
        ordersView.adapter = notesAdapter

        emptyView = view.findViewById(R.id.emptyView) as LinearLayout?
        emptyViewTextView = view.findViewById(R.id.emptyViewTextView) as TextView?

        //****************************************
        //GESTION DU SWIMLAYOUTCONTAINER
        //****************************************

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container) as SwipeRefreshLayout
        // Each pull-down gesture runs loadData again, and every path through it turns the spinner
        // off in the end.
        mSwipeRefreshLayout.setOnRefreshListener { loadData() }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer)

        orderRecyclerAdapter = ListOrderIntentRecyclerAdapter(requireActivity(), this, ArrayList(), false)
        // This replaces the TicketAdapter set above, so the rows shown come from
        // orderRecyclerAdapter, which is the adapter loadData fills.
        ordersView.adapter = orderRecyclerAdapter

        Debug.d(TAG, "onCreateView() is finished$this")

        // Called last because loadData dereferences orderRecyclerAdapter and mSwipeRefreshLayout,
        // and both must already be assigned; calling it earlier would throw.
        loadData()

        return view
    }

    private fun getGridCount(): Int {
        return 1
    }


    // Méthode appelée une fois la vue créée
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debug.d(TAG, "onViewCreated() is called$this")
    }


    // Méthode appelée avant la destruction de la vue
    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Picks the note row layout from the NOTE_DISPLAY_BY preference, read as a number with "0"
     * when unset. "1" gives adapter_note_light, while "0" or any other number gives adapter_note.
     * A non-numeric value makes parseInt throw NumberFormatException.
     */
    private val layoutNote: Int
        get() = if (Integer.parseInt(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NOTE_DISPLAY_BY, "0")) == 1) {
            R.layout.adapter_note_light
        } else {
            R.layout.adapter_note
        }

    override fun onRowClicked(position: Int) {}

    override fun onRowLongClicked(position: Int) {}

    override fun onRefund() {}

    override fun onLevelChange() {}

    companion object {
        const val TAG = "OrderIntentFragment"
    }

    fun loadData() {

        try {
            // requireActivity throws IllegalStateException when the fragment is not attached; the
            // catch below logs it, and nothing is loaded or cleared.
            requireActivity()

            Debug.d(TAG, "loadData() is called")

            // Without a current service the list is emptied and the refresh spinner is
            // stopped.
            if (ServiceManager.getInstance().getCurrent() == null) {
                // getOrders gives the adapter's own list, which is cleared in place before the
                // adapter is told to redraw.
                orderRecyclerAdapter!!.getOrders().clear()
                orderRecyclerAdapter!!.notifyDataSetChanged()
                mSwipeRefreshLayout.isRefreshing = false
                return
            }
            // The spinner is switched on before the task starts, and both onSuccess and onError
            // switch it off.
            mSwipeRefreshLayout.isRefreshing = true

            object : GetOrderIntentsTask(requireActivity()) {
                override fun onSuccess(orders: ArrayList<Order>, search: String) {

                    Debug.d("GetOrderIntentsTask", "orders = " + orders.size)

                    mSwipeRefreshLayout.isRefreshing = false

                    // The result replaces the old rows and is not appended to them. For example, 3
                    // orders from the last load and 2 new ones leave 2 rows.
                    orderRecyclerAdapter!!.getOrders().clear()
                    orderRecyclerAdapter!!.getOrders().addAll(orders)
                    orderRecyclerAdapter!!.initData()
                    orderRecyclerAdapter!!.notifyDataSetChanged()
                }

                override fun onError() {
                    // On failure only the spinner stops, so the orders from the last successful
                    // load stay on screen.
                    mSwipeRefreshLayout.isRefreshing = false
                }
            }.execute()
        } catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException " + e.message)
        }
    }


}
