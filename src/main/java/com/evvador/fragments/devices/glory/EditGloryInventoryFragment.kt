/*
 * Shows the coin acceptor inventory as two grids, one for the stackers and one for the stacker
 * collections, each with a total amount labelled with the merchant's currency code. The inventory
 * button asks the parent fragment for an inventory through inventoryRequest. New data arrives
 * through updateList, which refills the two backing lists, sums each one, refreshes both adapters
 * and rewrites both totals. Because the adapters and text views are lateinit fields set in
 * onViewCreated, updateList must not be called before the view exists. Tapping a stacker shows an
 * alert only when that stacker reports an error.
 */
package com.evvador.fragments.devices.glory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.DenominationCassetteCollectionRecylclerAdapter
import com.evvador.adapter.DenominationRecyclerAdapter
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.MyAlertDialog
import com.evvador.fragments.devices.EditGloryFragment
import com.solvovex.utility.cash.Stacker
import com.solvovex.utility.cash.StackerCollect

class EditGloryInventoryFragment(val mainFragment: EditGloryFragment) : Fragment(), DenominationRecyclerAdapter.CallbackDenominationRecyclerAdapterClicked {

    private val TAG = "EditGloryInventoryFragment"

    private lateinit var inventoryButton : Button
    private lateinit var denominationRecyclerView : RecyclerView
    private lateinit var denominationRecyclerAdapter : DenominationRecyclerAdapter
    private lateinit var denominationCollectionRecyclerView : RecyclerView
    private lateinit var denominationCassetteCollectionRecylclerAdapter : DenominationCassetteCollectionRecylclerAdapter
    private lateinit var totalInventory : TextView
    private lateinit var totalInventoryCollection : TextView

    /**
     * These two list objects are handed to the adapters once. updateList clears and refills these
     * same objects rather than replacing them, then notifies the adapters.
     */
    private val denominationGlories = mutableListOf<Stacker>()
    private val denominationCollectionGlory = mutableListOf<StackerCollect>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.edit_glory_inventory_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inventoryButton = view.findViewById(R.id.InventoryButton)
        denominationRecyclerView = view.findViewById(R.id.denominationRecyclerView)
        denominationCollectionRecyclerView = view.findViewById(R.id.denominationCollectionRecyclerView)

        // Both grids use the same column count, derived from the screen width with a nominal 240
        // dp per column.
        val noOfColumns = calculateNoOfColumns(240.0f)
        val gridLayoutManager = GridLayoutManager(requireContext(), noOfColumns)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        denominationRecyclerView.layoutManager = gridLayoutManager

        val gridLayoutManagerCollection = GridLayoutManager(requireContext(), noOfColumns)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        denominationCollectionRecyclerView.layoutManager = gridLayoutManagerCollection

        denominationRecyclerAdapter = DenominationRecyclerAdapter(requireActivity(), denominationGlories, this)
        denominationCassetteCollectionRecylclerAdapter = DenominationCassetteCollectionRecylclerAdapter(requireActivity(), denominationCollectionGlory)
        denominationRecyclerView.adapter = denominationRecyclerAdapter
        denominationCollectionRecyclerView.adapter = denominationCassetteCollectionRecylclerAdapter

        totalInventory = view.findViewById(R.id.total_inventory_stacker)
        totalInventoryCollection = view.findViewById(R.id.total_inventory_stacker_collections)

        // The method reference fits the click listener's signature, and the clicked view is
        // ignored.
        inventoryButton.setOnClickListener(this::showInventoryList)
    }

    fun showInventoryList(v : View) {
        mainFragment.inventoryRequest()
    }

    /**
     * Converts the screen width from pixels to dp, then rounds to the nearest whole column by
     * adding 0.5 before truncating. For example, 1080 px at density 2.625 is about 411.4 dp. 411.4
     * / 240 is about 1.71, plus 0.5 gives 2.21, so the grid gets 2 columns.
     */
    fun calculateNoOfColumns(columnWidthDp : Float) : Int  {
        val displayMetrics = requireContext().resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        return (screenWidthDp / columnWidthDp + 0.5).toInt()
    }

    /**
     * Each call replaces both previous lists completely, so an empty list clears that grid and its
     * total becomes 0.0.
     */
    fun updateList(list : List<Stacker>, stackerCollectList : List<StackerCollect>) {
        denominationGlories.clear()
        denominationGlories.addAll(list)
        // The total is accumulated in Float, so large sums or many fractional amounts can pick up
        // rounding error.
        var totalAmountOfStackerCassettes = 0.0f
        for(stacker in denominationGlories) {
            totalAmountOfStackerCassettes += stacker.totalAmountInStacker
        }

        denominationCollectionGlory.clear()
        denominationCollectionGlory.addAll(stackerCollectList)
        var totalAmountOfStackerCollectionCassettes = 0.0f
        for(stackerCassetteCollect in denominationCollectionGlory) {
            totalAmountOfStackerCollectionCassettes += stackerCassetteCollect.totalInStackerCollect
        }

        // Both adapters are refreshed only after both lists are rebuilt, so the two grids never
        // show a mix of old and new data.
        denominationRecyclerAdapter.notifyDataSetChanged()
        denominationCassetteCollectionRecylclerAdapter.notifyDataSetChanged()

        // The total is inserted with Float.toString, so 12.5 appears as "12.5" and 10 appears as
        // "10.0", followed by the merchant's currency code.
        totalInventory.text = requireContext().resources.getString(R.string.coin_acceptor_total_inventory, totalAmountOfStackerCassettes.toString(), MerchantAccount.getInstance().currency.code)
        totalInventoryCollection.text = requireContext().resources.getString(R.string.coin_acceptor_total_inventory, totalAmountOfStackerCollectionCassettes.toString(), MerchantAccount.getInstance().currency.code)

    }

    /**
     * This is the callback from DenominationRecyclerAdapter. Stackers without an error produce no
     * reaction when tapped.
     */
    override fun getDenominationClicked(stacker: Stacker?) {
        if(stacker!!.hasErrorOccur) {
            MyAlertDialog(R.string.coin_acceptor, R.string.coin_acceptor_stacker_in_default,
                activity, null).show()
        }
    }

}
