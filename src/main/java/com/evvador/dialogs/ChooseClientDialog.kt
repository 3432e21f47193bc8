package com.evvador.dialogs

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.evvador.R as AbillR
import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.fragments.CreateAndModifyClient
import com.evvador.fragments.SelectClientFragment
import com.google.android.material.tabs.TabLayout
import org.json.JSONException

/**
 * Dialogue de choix d'un client : sélection d'un client existant ou création d'un nouveau
 * @param callback
 */
class ChooseClientDialog() : DialogFragment(), CreateAndModifyClient.Companion.CallbackCreateClientAndBooking, SelectClientFragment.Companion.CallbackSelectCustomer {
    /**
     * The caller's callback is not kept when the system rebuilds the dialog, which then closes
     * (see onViewCreated).
     */
    constructor(callback: CallbackDialogMakeReservation) : this() {
        this.callback = callback
    }

    lateinit var callback: CallbackDialogMakeReservation

    private lateinit var tabLayout: TabLayout
    private val TAG = "DialogMakeReservation"

    // Fragments des onglets
    val selectCustomer = SelectClientFragment(this)
    val createClientAndBooking = CreateAndModifyClient(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_make_reservation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system, it has no callback to report to: it closes before a client is
        // chosen.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }

        // Ce dialog est annulable
        isCancelable = true

        tabLayout = view.findViewById(R.id.title_tab)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Every tab change goes through here, including the programmatic switch to tab 1 in
            // clientSelected, so the refresh in swipeFragment also runs then.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Dans le cas où l'on selectionne un onglet du TabLayout
                swipeFragment(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // Cela permet d'ajouter le premier fragment
        swipeFragment(0)
    }


    protected fun swipeFragment(positionTabLayout: Int) {
        // Reordering lets the add, show and hide steps of one transaction be applied together.
        val transaction = childFragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)


        // Both tab fragments are added only on the first call. Later calls just toggle which one
        // is shown.
        if (childFragmentManager.findFragmentByTag("Fragment") == null) {

            // Ajouter le fragment 1
            transaction.add(R.id.fragment_management_client, selectCustomer, "Fragment")

            // Ajouter le fragment 2
            transaction.add(R.id.fragment_management_client, createClientAndBooking, "Fragment")
        }

        when (positionTabLayout) {
            0 -> {
                // Afficher le fragment 1
                transaction.show(selectCustomer)

                // Masquer le fragment 2
                transaction.hide(createClientAndBooking)
            }

            1 -> {
                // Afficher le fragment 2
                transaction.show(createClientAndBooking)

                // Masquer le fragment 1
                transaction.hide(selectCustomer)
            }
        }

        // Committing synchronously makes isVisible below reflect the tab that was just shown.
        transaction.commitNow()


        // Si le fragment pour créer un client est visible alors on s'assure que le client
        // selectionné est rafraichi
        if (createClientAndBooking.isVisible)
            // The client picked in the first tab is passed to the creation form each time that
            // form is displayed.
            createClientAndBooking.refreshClient(selectCustomer.client)
    }


    /**
     * Si le client a été bien selectionné / créé alors ce callback se fait
     * @param client
     */
    @Throws(JSONException::class)
    override fun onSuccess(client: Client) {
        // The dialog closes only after the caller has received the client.
        callback.onSuccess(client)
        dismiss()
    }

    /**
     * Callback quand un client est selectionné dans la liste des clients existants
     */
    override fun clientSelected() {
        // Afficher le deuxième onglet
        tabLayout.selectTab(tabLayout.getTabAt(1))
    }

    override fun onResume() {
        super.onResume()
        val window = dialog!!.window ?: return
        val size = Point()
        // Store dimensions of the screen in `size`
        val display = window.windowManager.defaultDisplay
        display.getSize(size)
        // Set the width of the dialog as a percentage of the screen width
        val layoutParams = window.attributes
        // Width is a percentage of the screen width. For example, a 1200 px wide screen at 80
        // percent gives 960 px, while the height wraps the content.
        layoutParams.width = (size.x * (resources.getInteger(AbillR.integer.width_dialog_percent) / 100f)).toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        layoutParams.dimAmount = 0.5f
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.y = 5
        window.attributes = layoutParams
    }

    override fun onError() {

    }

    companion object {
        interface CallbackDialogMakeReservation {

            fun onError()

            @Throws(JSONException::class)
            fun onSuccess(client: Client)
        }
    }
}
