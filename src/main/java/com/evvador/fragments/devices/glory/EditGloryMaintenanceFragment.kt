/*
 * Builds a grid menu of eleven maintenance actions for a Glory device and hands each tap to the
 * EditGloryFragment given at construction. onViewCreated fills listAction in a fixed order, binds
 * it to a MyDataMenuListAdapter and installs a click listener through ItemClickSupport.
 * onItemClick turns the tapped position back into the item's id through listAction and calls the
 * matching request method on mainFragment. This fragment keeps no device state of its own; every
 * action is carried out by mainFragment.
 */
package com.evvador.fragments.devices.glory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.MyDataMenuListAdapter
import com.evvador.datas.MyDataMenu
import com.evvador.fragments.devices.EditGloryFragment
import com.evvador.utility.ItemClickSupport

/**
 * mainFragment is the receiver of every action chosen in this menu.
 */
class EditGloryMaintenanceFragment(val mainFragment: EditGloryFragment) : Fragment() {

    private val TAG: String = "EditGloryMaintenanceFragment"

    private lateinit var recyclerView: RecyclerView
    /**
     * listAction is both the adapter's data and the lookup table for clicks, so a position in the
     * grid means whatever entry sits at that index here.
     */
    private val listAction: MutableList<MyDataMenu> = mutableListOf()

    //region Overrides

    /**
     * Method called on View creation
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.edit_glory_maintenance_fragment, container, false)
    }

    /**
     * Method called when View created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.list_action_maintenance)

        // Clearing first keeps the list at eleven entries if the view is created again on the same
        // fragment instance, since the field outlives the view and onViewCreated would otherwise
        // append a second copy.
        listAction.clear()

        // All entries share the same icon and differ only in id and label; onItemClick switches on
        // the id, so reordering these lines moves items in the grid without changing what each one
        // does.
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_1, getString(R.string.coin_acceptor_status), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_2, getString(R.string.coin_acceptor_collect), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_3, getString(R.string.coin_acceptor_historic_collect), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_4, getString(R.string.coin_acceptor_refill_request), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_5, getString(R.string.coin_acceptor_disable_denomination), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_6, getString(R.string.coin_acceptor_activate_denomination), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_7, getString(R.string.coin_acceptor_return_coins), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_8, getString(R.string.coin_acceptor_open_shutter_bills_module), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_9, getString(R.string.coin_acceptor_close_shutter_bills_module), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_10, getString(R.string.coin_accpetor_operation_unit_door), R.drawable.ic_list_client))
        listAction.add(MyDataMenu(requireContext(), MyDataMenu.DataMenuItemGlory.MENU_11, getString(R.string.coin_acceptor_collect_verification), R.drawable.ic_list_client))
        // The column count is read from an integer resource, so it can differ by configuration
        // qualifiers.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.grid_datas))
        recyclerView.adapter = MyDataMenuListAdapter(requireContext(), listAction)
        // Only the position is used: tapping the third cell gives position 2, listAction[2]
        // carries MENU_3, and that calls historicCollectButtonRequest.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener { recyclerView, position, v -> onItemClick(position) }

    }

    //endregion

    //region functional

    /**
     * Method called when user clicked on a list item
     * @param id Int
     */
    private fun onItemClick(id: Int) {
        // The position indexes listAction directly, so it must be within 0..10; the when has no
        // else branch, so an id outside MENU_1..MENU_11 does nothing.
        when(listAction[id].id) {
            MyDataMenu.DataMenuItemGlory.MENU_1 -> mainFragment.statusRequest()
            MyDataMenu.DataMenuItemGlory.MENU_2 -> mainFragment.collectRequestRequest()
            MyDataMenu.DataMenuItemGlory.MENU_3 -> mainFragment.historicCollectButtonRequest()
            MyDataMenu.DataMenuItemGlory.MENU_4 -> mainFragment.startFillCoinAcceptorRequest()
            MyDataMenu.DataMenuItemGlory.MENU_5 -> mainFragment.dialogDisableDenominationRequest()
            MyDataMenu.DataMenuItemGlory.MENU_6 -> mainFragment.dialogEnableDenominationRequest()
            MyDataMenu.DataMenuItemGlory.MENU_7 -> mainFragment.returnCoinsActionRequest()
            MyDataMenu.DataMenuItemGlory.MENU_8 -> mainFragment.openShutterBillsModuleRequest()
            MyDataMenu.DataMenuItemGlory.MENU_9 -> mainFragment.closeShutterBillsModuleRequest()
            MyDataMenu.DataMenuItemGlory.MENU_10 -> mainFragment.openOperationUnitDoorRequest()
            MyDataMenu.DataMenuItemGlory.MENU_11 -> mainFragment.collectVerificationRequest()
        }
    }

    //endregion

}
