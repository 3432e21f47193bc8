/*
 * Runs the point-of-sale flow that links a note to a hotel booking and then closes the note by
 * transferring it to a property management system. getPointOfSaleConfiguration branches on whether
 * the note already has a booking. With a booking, it offers transfer or disassociation. Without
 * one, it fetches the configurations, onSuccessGetPmsConfiguration picks one (directly or through
 * a list), and selectPmsSetting opens SelectHotelBookingDialog. The fetched list is kept in
 * jsonArray, which selectPmsSetting reads by index, so the fetch must complete first. The transfer
 * goes through askForTransferNote, transferNotetoPms and onTransferFinished, which share
 * progressDialog, while subclasses supply onPmsCustomerAssociated to react when the note's
 * customer changes.
 */
package com.galvivan

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evvador.R
import com.evvador.asynctask.multipos.InsertNoteTask
import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.datas.payment.Movement
import com.evvador.datas.payment.MovementConstant
import com.evvador.datas.list.ListDialogItem
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ConfirmDialog
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.drawer_utility.MyIcons
import com.nf_525.tracing.CustomEvents
import com.nf_525.tracing.TracingDatabaseManager
import com.galvivan.dialog.SelectHotelBookingDialog
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity supplies strings, dialogs and the final finish call. myNote is a var because a
 * successful insert replaces it with the note returned by the task.
 */
abstract class PmsConfigurationManager(private val activity: AppCompatActivity, private var myNote: NoteTicket) {

    /**
     * Holds the configuration list from the last fetch. It stays null until
     * onSuccessGetPmsConfiguration runs, and selectPmsSetting dereferences it with !!.
     */
    var jsonArray: JSONArray? = null
    /**
     * Created in transferNotetoPms and dismissed in onTransferFinished; on the insert error path
     * it is passed to InsertNoteTask and not dismissed here.
     */
    var progressDialog: ProgressDialog? = null

    companion object {
        const val TAG = "PmsConfigurationManager"

        const val PMS_THAIS = 1
        const val PMS_GEHO = 2
        const val PMS_HOTELLO = 3
        const val PMS_INAXEL = 4
        const val PMS_SEQUOIASOFT = 5
        const val PMS_MEWS = 6
        const val TYPE_GEHO = "GEHO"
        const val TYPE_INAXEL = "INAXEL"
        const val TYPE_HOTELLO = "HOTELLO"
    }

    /**
     * Shows the PMS actions when a booking is associated, otherwise loads the PMS configurations
     */
    fun getPointOfSaleConfiguration() {
        // A note that already carries a booking skips the configuration fetch and gets a
        // two-option menu: transfer or disassociate.
        if (myNote.pmsBooking != null) {
            val myListOptions = ArrayList<MyListDialog.MyListOption>()
            myListOptions.add(
                MyListDialog.MyListOption(
                    MyListDialog.MyListOption.CONTEXT_TRANSFER_PMS,
                    activity.getString(R.string.transfer_note_to_pms),
                    "",
                    MyIcons.hotel
                )
            )
            myListOptions.add(
                MyListDialog.MyListOption(
                    MyListDialog.MyListOption.CONTEXT_TRANSFER_DESASSOCIATE,
                    activity.getString(R.string.desassociate_client),
                    "",
                    MyIcons.ban
                )
            )
            object : MyListDialog(activity, myListOptions) {
                override fun onListItemClick(item: ListDialogItem) {}

                override fun onListItemClick(id: Int) {
                    Debug.d("MyDialog", "onListItemClick / index = $id")
                    when (id) {
                        MyListOption.CONTEXT_TRANSFER_DESASSOCIATE -> {
                            // Disassociation only proceeds when the note has neither a
                            // client-account nor a client-credit payment. It clears both the
                            // booking and the client before notifying the subclass.
                            if (!myNote.payments.hasClientAccountPayment() && !myNote.payments.hasClientCreditPayment()) {
                                myNote.pmsBooking = null
                                myNote.setClient(activity, null, true)
                                onPmsCustomerAssociated()
                            } else {
                                Toast.makeText(activity, R.string.impossible_operation, Toast.LENGTH_SHORT).show()
                            }
                        }

                        MyListOption.CONTEXT_TRANSFER_PMS -> {
                            // A fresh anonymous manager with a no-op callback runs the transfer
                            // confirmation; it shares the activity and note but not this
                            // instance's jsonArray or progressDialog.
                            object : PmsConfigurationManager(activity, myNote) {
                                override fun onPmsCustomerAssociated() {
                                }
                            }.askForTransferNote()
                        }
                    }
                }
            }.apply {
                // The title joins room and client with " / ", so room 12 shows as "12 / " followed
                // by the client text.
                this.setTitle(
                    String.format(
                        "%s / %s",
                        myNote.pmsBooking!!.room,
                        myNote.pmsBooking!!.client
                    )
                )
            }.show()
        } else {
            // With no booking, the configurations are requested from the API behind a progress
            // dialog; a failed request is ignored without any message.
            object : ApiFulleAppsAsyncTask(activity) {
                override fun onError() {
                }

                override fun onSuccess(result: JSONObject) {
                    onSuccessGetPmsConfiguration(result)
                }
            }.executeRoutine(
                ApiFulleApps(activity).getPmsConfiguration(),
                ProgressDialog(activity, activity.getString(R.string.is_handling))
            )
        }
    }

    /**
     * Select the PMS configuration to use
     */
    fun onSuccessGetPmsConfiguration(result: JSONObject?) {
        try {
            Debug.d(TAG, "result $result")
            // A null result or a missing "list" key throws here and ends in the catch below, which
            // only logs.
            jsonArray = result!!.getJSONArray("list")

            // Check how many profiles are received
            if (jsonArray!!.length() == 0) {
                // error
                AlertView.showError(R.string.no_pms_configuration, activity)
            } else if (Debug.debug || jsonArray!!.length() > 1) {
                // many
                val myListOptions = ArrayList<MyListDialog.MyListOption>()
                // Debug builds show the chooser even for a single configuration. Each option id is
                // the array index, so selectPmsSetting(id) reads back the same entry.
                for (i in 0 until jsonArray!!.length()) {
                    myListOptions.add(
                        MyListDialog.MyListOption(
                            i,
                            jsonArray!!.getJSONObject(i).getString("name"),
                            jsonArray!!.getJSONObject(i).getString("type"),
                            MyIcons.hotel
                        )
                    )
                }

                object : MyListDialog(activity, myListOptions) {
                    override fun onListItemClick(item: ListDialogItem) {}

                    override fun onListItemClick(id: Int) {
                        selectPmsSetting(id)
                    }
                }.apply {
                    this.setTitle(activity.getString(R.string.select_pms_configuration))
                }.show()
            } else {
                // one
                Debug.d(TAG, "jsonArray.length() == 1")
                // Exactly one configuration is selected directly, with no dialog.
                selectPmsSetting(0)
            }
        } catch (e: Exception) {
            // Any JSON or dialog failure in this method only reaches the log; the user gets no
            // message.
            Debug.e(TAG, "Exception " + e.message)
        }
    }

    /**
     * When user selected a setting into list of pms conf
     * @param id position of the setting in the list
     */
    fun selectPmsSetting(id: Int) {
        // Builds the setting from the entry's id, name, type, handle_nfc and fields keys. A
        // missing key throws, and that exception is only caught when this runs inside
        // onSuccessGetPmsConfiguration's try block.
        onSelectPmsSetting(
            PmsSetting(
                jsonArray!!.getJSONObject(id).getLong("id"),
                jsonArray!!.getJSONObject(id).getString("name"),
                jsonArray!!.getJSONObject(id).getString("type"),
                jsonArray!!.getJSONObject(id).getBoolean("handle_nfc"),
                PmsSettingFilter.toArrayList(jsonArray!!.getJSONObject(id).getJSONArray("fields"))
            )
        )
    }

    /**
     * To call when user has selected PMS setting, SelectHotelBookingDialog is instantiated
     */
    private fun onSelectPmsSetting(pmsSetting: PmsSetting) {
        Debug.d(TAG, "onSelectPmsSetting / " + pmsSetting.id + " / " + pmsSetting.type)
        // The dialog is shown through the activity's fragment manager; its callback is how a
        // chosen customer comes back to this manager.
        val fragmentManager = activity.supportFragmentManager
        // need to open gehoDialog
        val dialogFragment = SelectHotelBookingDialog.newInstance(
            pmsSetting,
            object : SelectHotelBookingDialog.Companion.CallbackSelectCustomerHotelloDialog {
                override fun onPMSCustomerAssociated(client: Client?) {
                    // The client is set on the note before the subclass callback runs, so
                    // onPmsCustomerAssociated sees the updated note.
                    myNote.setClient(activity, client, true)
                    onPmsCustomerAssociated()
                }
            }
        )
        // The note is attached after newInstance and before show, so the dialog has it when it
        // opens.
        dialogFragment.noteTicket = myNote
        dialogFragment.show(fragmentManager, "SelectCustomerGehoDialog")
    }
    fun askForTransferNote() {
        // Without a booking this returns silently. An order with no lines shows a toast instead of
        // the confirmation.
        if (myNote.pmsBooking == null) return
        if (myNote.details.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.select_an_item_to_order), Toast.LENGTH_SHORT).show()
            return
        }
        object : ConfirmDialog(
            R.string.transfer_note_to_pms,
            R.string.back,
            activity.getString(R.string.transfer_note_to_pms),
            activity.getString(R.string.ask_galvivan_invoice),
            activity
        ) {
            override fun onValid() {
                transferNotetoPms()
            }

            override fun onCancel() {}
        }.apply {
            setButtonsVertical()
            setSubTitle(
                String.format(
                    "%s / %s",
                    myNote.pmsBooking!!.room,
                    myNote.pmsBooking!!.client
                )
            )
        }.show()
    }
    /**
     * To execute when user has confirmed the transfer to PMS.
     */
    fun transferNotetoPms() {
        Debug.d(TAG, "executeAddBookings() is called")

        // Repeated here because this method is also public and can be called without
        // askForTransferNote.
        if (myNote.pmsBooking == null) return

        // The credit check only applies when checkCredit is set. For example, credit 50 against a
        // total of 62.40 shows the error with the rounded credit plus the currency symbol and
        // returns before anything on the note changes.
        if (myNote.pmsBooking!!.checkCredit && myNote.pmsBooking!!.credit < myNote.dynamicTotalTTC) {
            AlertView.showError(
                String.format(
                    activity.getString(R.string.error_sold_out_client),
                    Tools.roundDecimals(activity, myNote.pmsBooking!!.credit) + MerchantAccount.getInstance().currency.symbol
                ), activity
            )
            return
        }

        // Comment becomes room and room type joined by " - ", for example "12 - Double".
        myNote.comment = myNote.pmsBooking!!.room + " - " + myNote.pmsBooking!!.roomType

        // After the dialog is shown, a transfer payment for the full dynamicTotalTTC is inserted
        // at position 0; onError removes it by that same index.
        progressDialog = ProgressDialog(activity, activity.getString(R.string.is_handling))
        progressDialog!!.show()

        // add payment
        myNote.payments.add(
            myNote.identification,
            0,
            Movement(
                1,
                1,
                MovementConstant.getPmsTransfer(activity),
                myNote.dynamicTotalTTC, Tools.now(),
                myNote.service!!.date,
                "",
                MyApplication.getInstance().userLogManager.loggedOperatorID,
                null
            )
        )

        // close note
        val level = myNote.level
        // The previous level is kept in level so onError can restore it. The note is marked closed
        // before the insert, so the stored note is closed.
        myNote.level = NoteTicket.CLOSED.toLong()

        object : InsertNoteTask(progressDialog, true, false) {

            override fun onSuccess(myNote: NoteTicket) {
                Debug.d(TAG, "InsertNoteTask onSuccess")
                // Replaces the held note with the one the task returns; inside this override,
                // myNote refers to that parameter, not the field.
                this@PmsConfigurationManager.myNote = myNote

                val map = HashMap<String, String>()
                // The ticket reference is recorded as data_1 in the HOTEL_TRANSFER tracing line,
                // and that tracing entry is written before onTransferFinished runs.
                map["data_1"] = myNote.ticketReference!!
                MyApplication.getInstance().tracing.addCustomOperation(
                    activity,
                    CustomEvents.HOTEL_TRANSFER,
                    TracingDatabaseManager.getJsonLine(activity, CustomEvents.HOTEL_TRANSFER, map).toString()
                )

                this@PmsConfigurationManager.onTransferFinished(myNote)
            }

            override fun onError() {
                // The note gets its level back and loses the transfer payment, so that a retry
                // adds that payment once.
                myNote.payments.removeAt(0)
                myNote.level = level
                AlertView.showAlert(
                    activity.getString(R.string.error),
                    activity.getString(R.string.error_retry),
                    activity,
                    null
                )
            }
        }.launch(activity, myNote)
    }

    /**
     * Print ticket and close the activity
     */
    private fun onTransferFinished(myNote: NoteTicket) {
        // Printing happens in the service callback, asynchronously, while the activity is finished
        // right after without waiting for it.
        PrintServiceManager.instance.startService(
            activity.applicationContext,
            object : PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.noteOrTicket(myNote)
                }
            }
        )
        // progressDialog is non-null here because transferNotetoPms created it before launching
        // the insert.
        progressDialog!!.dismiss()
        activity.finish()
    }
    /**
     * Called when a PMS customer has been associated to or removed from the note
     */
    abstract fun onPmsCustomerAssociated()

}
