/*
 * Shows a list dialog of actions for the client attached to a ticket and carries out the one
 * picked. _contextClientMenu builds the options, each tagged with a CONTEXT_CLIENT_* id, and the
 * dialog's click is forwarded to listItemClick. listItemClick matches that value and either
 * unlinks the client, starts an activity for result, or runs an SMS task. All paths read the
 * shared ticketToEdit, and most dereference its client with !!, so the ticket must have a client
 * before the menu is opened. Unlinking and changing the client are refused with a toast while the
 * ticket holds a client-account or client-credit payment.
 */
package com.evvador.manager

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.AdvancePaymentActivity
import com.evvador.activities.datas.ClientActivity
import com.evvador.activities.datas.EditClientActivity
import com.evvador.asynctask.clients.ResendSMSMyFulleTask
import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.datas.list.ListDialogItem
import com.evvador.dialogs.MyListDialog
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.drawer_utility.MyIcons

/**
 * ctx supplies strings, dialogs and activity launches; runnable is only run after the client has
 * been unlinked.
 */
class ContextClientManager(
    var ctx: Activity,
    var ticketToEdit: NoteTicket,
    var runnable: Runnable
) {
    companion object {
        protected var TAG = "ContextClientManager"
    }
    /**
     * Three options are always listed. Advance payment is added only when the client id is above
     * zero and the local flag is true (it defaults to false). The SMS option is added only when
     * the merchant has FIDELITY_GESTION and the client's idClientAccount is 0.
     */
    fun _contextClientMenu() {

        val options = ArrayList<MyListDialog.MyListOption>()
        options.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_DESASSOCIATE, ctx.getString(R.string.desassociate_client), null, MyIcons.ban))
        options.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_CHANGE, ctx.getString(R.string.change_client), null, MyIcons.addressBook))
        options.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_EDIT, ctx.getString(R.string.edit_client), null, MyIcons.userEdit))
        if(ticketToEdit.client!!.id > 0
            && LocalPreferenceManager.getInstance(ctx).getBoolean("enable_payment_-15", false)) {
            options.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_ADVANCE_PAYMENT, ctx.getString(R.string.client_do_advance_payment), null, MyIcons.moneyBill))
        }

        if(MerchantAccount.getInstance().hasOption("FIDELITY_GESTION") && ticketToEdit.client!!.idClientAccount == 0L) {
            options.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_MYFULLE_SMS, ctx.getString(R.string.resend_sms_fulle), ctx.getString(R.string.sms_must_pay), MyIcons.SMS))
        }
        // Only the Int click overload is forwarded; clicks delivered as a ListDialogItem do
        // nothing.
        val clientDialog: MyListDialog = object : MyListDialog(ctx, options) {
            override fun onListItemClick(item: Int) {
                listItemClick(item)
            }

            override fun onListItemClick(item: ListDialogItem) {}
        }
        clientDialog.setTitle(ticketToEdit.client!!.toString())
        clientDialog.setSubTitle(getSubtitle())
        clientDialog.show()

    }

    /**
     * Get description of the Client.
     * Fidelity points / client account amount
     * @return String
     */
    private fun getSubtitle(): String {
        // Builds one line per nonzero value, joined with newlines: with 12 points and a 0 balance
        // only the points line appears, and with both at zero the list passed to implode is empty.
        val subtitles: ArrayList<String> = ArrayList()
        if (ticketToEdit.client!!.fidelityPoints != 0f)
            subtitles.add(ctx.getString(R.string.fidelity_points) + " : " + ticketToEdit.client!!.fidelityPoints)
        if (ticketToEdit.client!!.totalCreditAmount != 0f)
            // The balance is rounded by Tools.roundDecimals and followed by the merchant's
            // currency symbol.
            subtitles.add(ctx.getString(R.string.client_account) + " : " + Tools.roundDecimals(ctx, ticketToEdit.client!!.totalCreditAmount) + MerchantAccount.getInstance().currency.symbol)
        return Tools.implode("\n", subtitles)
    }

    /**
     * Client Menu dialog click
     */
    internal fun listItemClick(position: Int) {
        val index = position
        // A value that matches none of the constants is ignored.
        if (index == MyListDialog.MyListOption.CONTEXT_CLIENT_DESASSOCIATE) {
            _launchUnlinkClient(runnable)
        } else if (index == MyListDialog.MyListOption.CONTEXT_CLIENT_CHANGE) {
            _launchChooseClient()
        } else if (index == MyListDialog.MyListOption.CONTEXT_CLIENT_EDIT) {
            _launchEditClient()
        } else if (index == MyListDialog.MyListOption.CONTEXT_CLIENT_ADVANCE_PAYMENT) {
           _launchAdvancePayment()
        } else if (index == MyListDialog.MyListOption.CONTEXT_CLIENT_MYFULLE_SMS) {
           _launchSMSMyFulle()
        }
    }

    private fun _launchSMSMyFulle() {
        ResendSMSMyFulleTask(ctx, ticketToEdit.client!!.id).execute()
    }

    /**
     * Unassociate client
     */
    private fun _launchUnlinkClient(runnable: Runnable) {
        if (!ticketToEdit.payments.hasClientAccountPayment() && !ticketToEdit.payments.hasClientCreditPayment()) {
            // Clears the client with setClient(ctx, null, true) and then runs the callback; an
            // exception from the callback is logged under TAG and not rethrown.
            ticketToEdit.setClient(ctx, null, true)
            try {
                runnable.run()
            }catch (e:Exception) {
                Debug.e(TAG, "Exception = ${e.message}")
            }
        } else {
            Toast.makeText(ctx,  R.string.impossible_operation, Toast.LENGTH_SHORT).show()
        }
    }

    private fun _launchChooseClient() {
        if (!ticketToEdit.payments.hasClientAccountPayment() && !ticketToEdit.payments.hasClientCreditPayment()) {
            val clientIntent = Intent(ctx, ClientActivity::class.java)
            // This path tolerates a null client and sends Client.UNDEFINED_ID under the CLIENT key
            // instead.
            clientIntent.putExtra("CLIENT", if (ticketToEdit.client == null) Client.UNDEFINED_ID else ticketToEdit.client!!.id)
            // The picked client comes back through ctx's onActivityResult with
            // PICK_CLIENT_REQUEST; EDIT_CLIENT_REQUEST and ACCOUNT_CLIENT_REQUEST below return the
            // same way.
            ctx.startActivityForResult(clientIntent, RequestCodeManager.PICK_CLIENT_REQUEST)
        } else {
            Toast.makeText(ctx,  R.string.impossible_operation, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Modify clients datas start Activity.
     */
    private fun _launchEditClient() {
        val i = Intent(ctx, EditClientActivity::class.java)
        i.putExtra("CLIENT", ticketToEdit.client!!.id)
        ctx.startActivityForResult(i, RequestCodeManager.EDIT_CLIENT_REQUEST)
    }

    /**
     * Launch activity for advance payment.
     */
    private fun _launchAdvancePayment() {
        val i = Intent(ctx, AdvancePaymentActivity::class.java)
        i.putExtra("CLIENT", ticketToEdit.client!!.id)
        ctx.startActivityForResult(i, RequestCodeManager.ACCOUNT_CLIENT_REQUEST)
    }

}
