/*
 * Cash machine settings screen that hosts three child fragments (configuration, inventory and
 * maintenance) and carries out the requests they make on it. The layout is bound to solvovexBind,
 * whose isConnected flag is refreshed on resume and by the Connections callbacks. Each request
 * goes to the CoinAcceptor held by the application and does nothing when there is none. The
 * machine's replies arrive as Messages on onMachineEvent, which is registered as the acceptor's
 * handler on resume and after a successful connection. It turns them into inventory updates, alert
 * dialogs, toasts, broadcasts and collection-history entries.
 */
package com.evvador.fragments.devices

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.databinding.FragmentEditGloryBinding
import com.evvador.datas.SolvovexBind
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.MyAlertDialog
import com.evvador.fragments.devices.glory.EditGloryConfigurationFragment
import com.evvador.fragments.devices.glory.EditGloryInventoryFragment
import com.evvador.fragments.devices.glory.EditGloryMaintenanceFragment
import com.evvador.interfaces.Connections
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.solvovex.CoinAcceptor
import com.solvovex.HandlerCoinAcceptor
import com.solvovex.dialog.DialogChooseStackerToCollect
import com.solvovex.dialog.DialogCollect
import com.solvovex.dialog.DialogParametersCollect
import com.solvovex.dialog.DialogStartFillCoins
import com.solvovex.shedding.HistoricSheddingDialog
import com.solvovex.shedding.ManagerHistoricShedding
import com.solvovex.utility.broadcast.BroadcastUtility
import com.solvovex.utility.cash.Denomination
import com.solvovex.utility.cash.Stacker
import com.solvovex.utility.cash.StackerCollect

/**
 * Settings of the SOAP cash machine: its address and model, then, once connected, its inventory
 * and maintenance actions, which the child fragments call here. The machine's answers come back
 * through onMachineEvent.
 */
class EditGloryFragment : Fragment(), Connections {

    private val TAG = "EditGloryFragment"

    /**
     * Bound to the layout in onCreateView. isConnected is set here from whether an acceptor exists
     * and from the connection callbacks.
     */
    var solvovexBind = SolvovexBind()
    private lateinit var binding: FragmentEditGloryBinding
    /**
     * Kept so onMachineEvent can pass inventory results to it. It is assigned in onViewCreated,
     * which runs before onResume registers the handler.
     */
    private lateinit var inventoryFragment: EditGloryInventoryFragment
    /**
     * Held so that message 8, the end of a refill, can dismiss the dialog that
     * startFillCoinAcceptorRequest opened.
     */
    private var fillCoinsDialog: DialogStartFillCoins? = null

    /**
     * Looked up on every access, so each request sees the controller the application holds at that
     * moment, or null when none is set up.
     */
    private val coinAcceptor: CoinAcceptor?
        get() = MyApplication.getInstance().getCoinAcceptor(activity)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_glory, container, false)
        binding.solvovex = solvovexBind
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each child receives this fragment so its buttons can call the request methods below.
        // Using replace keeps one instance per container when the view is rebuilt.
        inventoryFragment = EditGloryInventoryFragment(this)
        childFragmentManager.beginTransaction()
            .replace(R.id.edit_glory_configuration_fragment, EditGloryConfigurationFragment(this))
            .replace(R.id.edit_glory_inventory_fragment, inventoryFragment)
            .replace(R.id.edit_glory_maintenance_fragment, EditGloryMaintenanceFragment(this))
            .commit()
    }

    override fun onResume() {
        super.onResume()
        // The handler is set on whichever acceptor exists when the screen resumes;
        // onSuccessConnection sets it again on a newly created one.
        solvovexBind.isConnected = coinAcceptor != null
        coinAcceptor?.setHandlerCoinAccpetor(::onMachineEvent)
    }

    fun startConnection(bind: SolvovexBind) {
        MyApplication.getInstance().resetControllerCoinAcceptor(requireActivity())
        val operatorRef = MyApplication.getInstance().userLogManager.loggedOperator.reference
        val deviceName = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.DEVICE_NAME, "")
        // The port is passed empty, so the address is carried by bind.ip alone. Because of the !!,
        // a merchant without a currency throws here.
        val preferences = CoinAcceptor.setConnectionParameters(bind.ip, "", operatorRef, bind.modelToSave, MerchantAccount.getInstance().currency!!.code, deviceName)
        MyApplication.getInstance().initControllerCoinAcceptor(requireActivity(), preferences, this)
    }

    override fun onSuccessConnection() {
        solvovexBind.isConnected = true
        coinAcceptor?.setHandlerCoinAccpetor(::onMachineEvent)
    }

    override fun onErrorConnection() {
        solvovexBind.isConnected = false
    }

    /**
     * The machine's answers to the actions of this screen, with ControllerGlory's codes.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun onMachineEvent(msg: Message): Boolean {
        // This is null when obj is not a Bundle. The branches that need a Bundle assert it with
        // !!, while STATUS reads obj as text instead.
        val bundle = msg.obj as? Bundle
        when (msg.what) {
            HandlerCoinAcceptor.INVENTORY -> inventoryFragment.updateList(
                bundle!!.getParcelableArrayList<Stacker>("listDenomination")!!,
                bundle.getParcelableArrayList<StackerCollect>("listCassetteCollection")!!)
            HandlerCoinAcceptor.ERROR -> MyAlertDialog(R.string.coin_acceptor, bundle!!.getString("TypeErrorMessage"), activity, null).show()
            // An empty status text shows no toast.
            HandlerCoinAcceptor.STATUS -> if (msg.obj.toString().isNotEmpty()) Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show()
            // the denominations refused changed: CoinAcceptor's receiver takes the new list
            10, 11 -> requireActivity().sendBroadcast(Intent(BroadcastUtility.ACTION).setPackage(requireActivity().packageName)
                .putParcelableArrayListExtra("List", bundle!!.getParcelableArrayList("List")))
            // end of a refill
            8 -> fillCoinsDialog?.dismiss()
            // a collection: kept in its history
            14, 24 -> {
                // The float total is stored and shown through toString, so 12.5 appears as "12.5"
                // in both the history entry and the toast.
                val total = bundle!!.getFloat("total_denomination_collected")
                val collected = bundle.getSerializable("list_denomination_collected") as Map<Denomination, Int>
                ManagerHistoricShedding(requireContext()).addSheddingEvent(Tools.now(), collected, total.toString())
                Toast.makeText(activity, getString(R.string.collect_total, total.toString()), Toast.LENGTH_LONG).show()
            }
            21 -> MyAlertDialog(R.string.coin_acceptor, R.string.coin_acceptor_stacker_in_default, activity, null).show()
        }
        // Returns true for every code, including codes not listed above, so each message counts as
        // handled.
        return true
    }

    fun statusRequest() {
        coinAcceptor?.getStatusCoinAcceptor()
    }

    fun inventoryRequest() {
        coinAcceptor?.getInventory()
    }

    fun collectRequestRequest() {
        val machine = coinAcceptor ?: return
        // The variable is declared before it is assigned so the callbacks can refer to the dialog
        // they belong to. Both valid and cancel only close it.
        var dialog: DialogParametersCollect? = null
        dialog = DialogParametersCollect(requireActivity(), machine, object : DialogCollect.DialogCollectInterface {
            override fun valid() {
                dialog?.dismiss()
            }

            override fun cancel() {
                dialog?.dismiss()
            }
        })
        dialog.show()
    }

    fun collectVerificationRequest() {
        coinAcceptor?.collectVerificationRequest()
    }

    fun historicCollectButtonRequest() {
        HistoricSheddingDialog.getInstance().show(childFragmentManager, TAG)
    }

    fun startFillCoinAcceptorRequest() {
        val machine = coinAcceptor ?: return
        // The refill is started first. The dialog then stays open until message 8 dismisses it.
        machine.fillCoinAcceptor()
        fillCoinsDialog = DialogStartFillCoins(requireActivity(), machine).also { it.show() }
    }

    fun returnCoinsActionRequest() {
        coinAcceptor?.returnCoins()
    }

    fun openShutterBillsModuleRequest() {
        coinAcceptor?.openExitCoverRequest()
    }

    fun closeShutterBillsModuleRequest() {
        coinAcceptor?.closeExitCoverRequest()
    }

    fun openOperationUnitDoorRequest() {
        coinAcceptor?.unlockUnitDoor(1)
    }

    /**
     * Offers the denominations still accepted; the one chosen joins those refused.
     */
    fun dialogDisableDenominationRequest() {
        val machine = coinAcceptor ?: return
        val banned = machine.listPieceToBan
        // banned + denomination builds a new list, so the machine receives the whole refused set.
        // For example, refused [A] with B chosen sends [A, B].
        chooseStacker(machine.stackers.filter { it.denomination !in banned }) { machine.prohibitCoins(banned + it.denomination) }
    }

    /**
     * Offers the denominations refused; the one chosen is accepted again.
     */
    fun dialogEnableDenominationRequest() {
        val machine = coinAcceptor ?: return
        // Only the chosen denomination is sent here, whereas the disable path sends the full
        // refused list.
        chooseStacker(machine.stackers.filter { it.denomination in machine.listPieceToBan }) { machine.authorizeCoins(listOf(it.denomination)) }
    }

    private fun chooseStacker(stackers: List<Stacker>, chosen: (Stacker) -> Unit) {
        // No dialog appears when nothing qualifies, for example when disabling while every
        // denomination is already refused.
        if (stackers.isEmpty()) return
        object : DialogChooseStackerToCollect(requireActivity(), stackers) {
            override fun getChosenStacker(chosenStacker: Stacker) {
                // The dialog closes before the caller's action runs.
                dismiss()
                chosen(chosenStacker)
            }
        }.show()
    }
}
