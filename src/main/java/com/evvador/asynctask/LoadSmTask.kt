/*
 * Rebuilds the home screen's row of sale-method buttons from the database. execute passes
 * doInBackground to Observable.fromCallable; doInBackground refills the caller's saleMethodsList
 * in place with the sale methods enabled in billing. onPostExecute then clears smButtonsLayout and
 * adds buttons in a fixed order: NFC cashless when available, room plan when the ROOM_GESTION
 * preference is set, one per sale method, then the gift cheque unless it is archived. Clicks hand
 * off to HomeActivity, DragActivity, NfcManager or a CheckCardManager kept in checkCardManager.
 */
package com.evvador.asynctask

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.Toast

import com.evvador.R
import com.evvador.activities.DragActivity
import com.evvador.activities.HomeActivity
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.LicenceManager
import com.evvador.datas.SaleMethod
import com.evvador.datas.SaleMethodIcon
import com.evvador.datas.payment.MovementConstant
import com.evvador.dialogs.MyAlertDialog
import com.evvador.manager.CheckCardManager
import com.evvador.manager.ServiceManager
import com.evvador.multipos.MultiPosClientService
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.nfc.NfcCallback
import com.evvador.tools.nfc.NfcManager
import com.evvador.utility.CustomBrands
import com.evvador.utility.Debug
import com.evvador.utility.ItemFilledButton
import com.evvador.utility.MyApplication

import com.evvador.datas.Asset

import org.json.JSONObject

class LoadSmTask(private val activity: HomeActivity, private val saleMethodsList: MutableList<SaleMethod>) {

    /**
     * Holds the gift-cheque prompt created by launchCheckCardManager; it stays null until that
     * button is first pressed and is replaced on each press.
     */
    @JvmField
    var checkCardManager: CheckCardManager? = null
    /**
     * Looked up once at construction; when the activity has no such view it is null and
     * onPostExecute builds nothing.
     */
    private val smButtonsLayout: ViewGroup? = activity.findViewById(R.id.smButtonsLayout)

    init {
        Debug.d("LoadSmTask", "LoadSmTask is called")
    }

    fun execute() {
        Debug.d("LoadSmTask", "execute() is called")
        // The error handler only logs, so a failed database read leaves the buttons already on
        // screen untouched.
        Observable.fromCallable(
            { doInBackground() },
            { onPostExecute(it) },
            { throwable -> Debug.e("LoadSmTask", "Throwable " + throwable.message) }
        )
    }

    private fun doInBackground(): MutableList<SaleMethod> {
        Debug.d("LoadSmTask", "doInBackground() is called")
        // Clearing and refilling, instead of assigning a new list, keeps the caller's own list
        // reference holding the current data.
        saleMethodsList.clear()
        saleMethodsList.addAll(MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInBilling())
        return saleMethodsList
    }

    private fun onPostExecute(saleMethods: List<SaleMethod>) {
        Debug.d("LoadSmTask", "onPostExecute() is called")
        smButtonsLayout?.let { smLayout ->
            smLayout.removeAllViews()
            // The NFC check sits in its own try, so a failure there only drops the NFC button and
            // the remaining buttons are still added.
            try {
                if (NfcManager.isCashlessNFCAvailable(activity)) {
                    val item: ItemFilledButton = ItemFilledButton(
                        activity,
                        activity.getString(R.string.nfc_title_dialog),
                        R.drawable.ic_action_contactless,
                        activity.resources.getColor(R.color.custom_home_nfc_button_background_color)
                    ) { onNfcButton() }
                    smLayout.addView(item.rootView)
                }
            } catch (e: Exception) {
                Debug.e("LoadSmTask", "Exception " + e.message)
            }
            if (LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ROOM_GESTION, false)) {
                val item: ItemFilledButton = ItemFilledButton(
                    activity,
                    activity.getString(R.string.room_plan),
                    R.drawable.ic_action_room_dark,
                    activity.resources.getColor(R.color.custom_home_room_plan_button_background_color)
                ) {
                    // Multipos clients skip the open-service check; any other device must have a
                    // current service, otherwise an error dialog is shown and the click ends
                    // before the licence check.
                    if (!MultiPosClientService.isMultiposClientActive(activity)) {
                        if (ServiceManager.getInstance().current == null) {
                            MyAlertDialog(R.string.error, R.string.error_open_service, activity) {}.show()
                            return@ItemFilledButton
                        }
                    }
                    // Without the room-plan licence the user gets a restricted dialog instead of
                    // DragActivity, which is opened with EDIT_MODE 0.
                    if (LicenceManager.hasRoomPlanMangement(activity)) {
                        val myIntent = Intent(activity, DragActivity::class.java)
                        myIntent.putExtra("EDIT_MODE", 0)
                        activity.startActivity(myIntent)
                    } else MyAlertDialog(
                        R.string.error,
                        R.string.restricted_room_plan,
                        activity
                    ) {}.show()
                }
                smLayout.addView(item.rootView)
            }

            // Iterates the field rather than the saleMethods argument; both are the same list
            // object returned by doInBackground.
            for ((index, saleMethod) in saleMethodsList.withIndex()) {
                val item: ItemFilledButton = ItemFilledButton(
                    activity,
                    saleMethod.name,
                    SaleMethodIcon.getIconForName(saleMethod.name),
                    if (CustomBrands.getSaleMethodListButtonsColor(activity)) saleMethodsList[index].colorInt else Color.TRANSPARENT
                ) { activity.preLaunchOrderActivity(saleMethod, -99) }
                smLayout.addView(item.rootView)
            }
            if (!MovementConstant.getChequeCadeau(activity).isArchived) {
                val item: ItemFilledButton = ItemFilledButton(
                    activity,
                    MovementConstant.getChequeCadeau(activity).name,
                    R.drawable.ic_action_giftcard,
                    activity.resources.getColor(R.color.yellow)
                ) {
                    // With no service open, the prompt is deferred into serviceHandler._execute,
                    // whose callback returns null after launching it; with a service already open
                    // it launches at once.
                    if (!ServiceManager.getInstance().hasServiceOpened()) {
                        activity.serviceHandler._execute(
                            activity
                        ) { launchCheckCardManager(); null }
                    } else launchCheckCardManager()
                }
                smLayout.addView(item.rootView)
            }
        }
    }

    private fun launchCheckCardManager() {
        // Both callbacks are empty, so a saved or validated card causes no further action from
        // this class.
        checkCardManager = object : CheckCardManager(activity) {
            override fun onSaved(jsonObject: JSONObject) {

            }

            override fun onValid(asset: Asset) {

            }
        }
        checkCardManager!!.prompt()
    }

    private fun onNfcButton() {
        NfcManager.execute(activity, object : NfcCallback {
            override fun onSuccess(cardRead: String) {
                Debug.d("LoadSmTask", "onSuccess() is called = $cardRead")
                // Both outcomes are posted with runOnUiThread, so the NFC handling and the error
                // toast run on the UI thread whatever thread the callback arrives on.
                activity.runOnUiThread { activity._handleNFC(cardRead) }
            }

            override fun onFailed() {
                Debug.d("LoadSmTask", "onFailed() is called")
                activity.runOnUiThread {
                    Toast.makeText(
                        activity.applicationContext,
                        activity.getString(R.string.nfc_error_card),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    companion object {
        const val TAG: String = "LoadSmTask"
    }
}
