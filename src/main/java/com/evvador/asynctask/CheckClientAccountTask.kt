/*
 * Checks whether a client's account can cover an order total before it is paid from that account,
 * then reports the result through three abstract callbacks. execute refuses a second account
 * payment, shows a progress dialog and fetches the client off the main path; onPostExecute copies
 * the fresh balances onto the shared client; checkSold compares the total with credit plus
 * overdraft. When credit is used and order details are given, part of the amount is taken from
 * fidelity credit as negative discount lines spread over the details by tax grouping. Strict mode,
 * set in execute, decides whether a failed refresh stops the flow or falls back to cached
 * balances.
 */
package com.evvador.asynctask

import android.content.Context
import android.widget.Toast

import androidx.recyclerview.widget.SortedList

import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.OrderDetail
import com.evvador.datas.Orderable
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.datas.taxes.TaxGrouping
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import com.evvador.utility.drawer_utility.MyIcons

import java.util.ArrayList
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

abstract class CheckClientAccountTask(
    val ctx: MyAppCompatActivity,
    val payments: PaymentArrayList,
    val client: Client,
    val getSum: Float,
    val details: List<OrderDetail>?
) {


    /**
     * Shown by execute and dismissed on both the success and the failure path of the fetch.
     */
    private var dialog: ProgressDialog? = null

    /**
     * Copied from execute's local flag so onPostExecute, which runs later, applies the same rule.
     */
    private var strictMode = false

    fun execute() {
        Debug.d(TAG, "execute() is called")
        // A negative total skips every account check and is passed to onSuccess unchanged.
        if (getSum < 0) {
            onSuccess(getSum)
            return
        }
        if (payments.hasClientAccountPayment()) {
            Toast.makeText(ctx.applicationContext, R.string.already_added_client_account, Toast.LENGTH_LONG).show()
            return
        }
        // Strict mode is on if the preference is set or the merchant has a cashless option; either
        // one is enough.
        var modeStrict = LocalPreferenceManager.getInstance(ctx)!!.getBoolean(LocalPreferenceConstant.FORCE_CHECK_CLIENT_ACCOUNT, false)
        if (MerchantAccount.instance!!.hasCashlessOption()) {
            modeStrict = true
        }
        Debug.d(TAG, "modeStrict = $modeStrict")
        strictMode = modeStrict
        dialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
        dialog!!.show()


        // The fetch result goes to onPostExecute; a thrown error is handled here instead, so
        // exactly one of the two runs.
        Observable.fromCallable({ doInBackground() }, {
            onPostExecute(it)
        }, { throwable: Throwable ->
            Debug.e(TAG, "Throwable " + throwable.message)
            dialog?.let { pD->
                pD.dismiss()
            }
            // Strict mode blocks the payment when the server cannot be reached; otherwise the
            // balances already held on client are checked.
            if (modeStrict) {
                AnalyticsManager.addCustomAnalytic(ctx, "check_err_network_strict", "client_account")
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                onError()
            } else {
                AnalyticsManager.addCustomAnalytic(ctx, "check_err_network", "client_account")
                checkSold()
            }
        })
    }

    protected fun doInBackground() : JSONObject? {
        Debug.d(TAG, "doInBackground() send is called")
        // Waits for the server for up to this value, which is passed straight to MyHttpConnection.
        val timeout = 3
        val myHttpConnection = MyHttpConnection(ctx, timeout)
        val params = JSONObject()
        // The body is sent empty; the client id in the path selects the record.
        val response = myHttpConnection.apiFulleApps(ctx, "GET", "/clients/" + client.id, params)
        if (response != null) {
            Debug.d(TAG, "response = $response")
            return response
        }
        return null
    }

    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        dialog?.dismiss()

        var refreshed = false
        if (response != null) {
            try {
                // If the response cannot be parsed, the error is logged. In strict mode onError is
                // called, otherwise checkSold runs on the balances already held.
                val jA = response.getJSONArray("list")
                val jO = jA.getJSONObject(0)
                // Only the first entry of "list" is read.
                val freshClient = Client(jO)
                // Only these three balance fields are copied, so the caller's client object sees
                // the new balances.
                client.creditAmount = freshClient.creditAmount
                client.creditFidelityAmount = freshClient.creditFidelityAmount
                client.fidelityPoints = freshClient.fidelityPoints
                // Set before the database insert, so a failing insert still counts as a successful
                // refresh.
                refreshed = true
                Debug.d(TAG, "client.creditAmount = " + client.creditAmount)
                Debug.d(TAG, "client.creditFidelityAmount = " + client.creditFidelityAmount)
                Debug.d(TAG, "client.fidelityPoints = " + client.fidelityPoints)
                MyApplication.getInstance().database.clientHelper.insert(freshClient)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception = " + e.message)
            }

        }
        // A missing response and a parse failure are treated alike here.
        if (!refreshed && strictMode) {
            Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            onError()
            return
        }
        checkSold()
    }

    /**
     * Open so subclasses can change the rule; by default the account is exceeded only when the
     * amount is strictly greater than the tolerance. Example: credit 20 and group excess 5 give
     * 25.00, so 25.00 passes and 25.01 does not.
     */
    open fun isSoldOut(amount: Float): Boolean {
        return amount > tolerance
    }

    // Available credit plus the overdraft allowed by the client's group
    private val tolerance: Float
        get() = Tools.round(client.getTotalCreditAmount() + (if (client.group != null) client.group.creditExcess else 0f), 2)

    fun checkSold() {
        Debug.d(TAG, "checkSold() is called")
        Debug.d(TAG, "getSum = $getSum")
        // Runs after a refresh, or on cached balances when a non-strict fetch fails.
        if (isSoldOut(getSum)) {
            Debug.d(TAG, "isSoldOut")
            AnalyticsManager.addCustomAnalytic(ctx, "credit_amount_soldout", "client_account")
            val myListOptions = ArrayList<MyListDialog.MyListOption>()
            myListOptions.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_ADVANCE_PAYMENT, ctx.getString(R.string.client_do_advance_payment), null, MyIcons.moneyBill))
            // The option to use what credit remains is offered only when there is some.
            if (client.getTotalCreditAmount() > 0) {
                myListOptions.add(MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_CLIENT_USE_ADVANCE_PAYMENT, String.format(ctx.getString(R.string.use_current_account_client), client.getAccountText(ctx)), null, MyIcons.gift))
            }
            val dialog = object : MyListDialog(ctx, myListOptions) {
                override fun onListItemClick(id: Int) {
                    // Choosing the advance payment option does nothing in this class.
                    if (id == MyListOption.CONTEXT_CLIENT_USE_ADVANCE_PAYMENT) {
                        useCreditAmount(client.getTotalCreditAmount())
                    }
                }

                override fun onListItemClick(item: com.evvador.datas.list.ListDialogItem) {}
            }
            dialog.setTitle(ctx.getString(R.string.impossible_operation))
            dialog.setSubTitle(String.format(ctx.getString(R.string.error_sold_out_client), client.getAccountText(ctx)))
            dialog.show()
            // Called as soon as the dialog is shown, not after a choice, so a later click can
            // still lead to onSuccess.
            onSoldOut()
        } else {
            // The whole total fits within credit plus overdraft.
            useCreditAmount(getSum)
        }
    }

    /**
     * Reports the part of amount that is not covered by fidelity credit. Example: amount 30 and
     * fidelity credit 12 give 12 spread as discount lines and onSuccess(18).
     */
    internal fun useCreditAmount(amount: Float) {
        var minFidelityAmount = 0f

        if (details != null) {
            Debug.d(TAG, "details != null")
            minFidelityAmount = Math.min(amount, client.creditFidelityAmount)
            // If fidelity lines are already there, none are added, but the amount is still reduced
            // by the fidelity part.
            if (minFidelityAmount != 0f && !hasFidelityItems())
                executeFidelityByTaxes(minFidelityAmount)
        }
        Debug.d(TAG, "amount = $amount")
        Debug.d(TAG, "minFidelityAmount = $minFidelityAmount")
        onSuccess(amount - minFidelityAmount)
    }

    // -6 is the orderable id of a fidelity discount line
    private fun hasFidelityItems(): Boolean {
        if (details != null) {
            for (orderDetail in details) {
                if (orderDetail.getOrderable()!!.id == -6L)
                    return true
                for (orderDetailAttribute in orderDetail.attributes!!) {
                    if (orderDetailAttribute.getOrderable()!!.id == -6L)
                        return true
                }
            }
        }
        return false
    }


    /**
     * Recursively fills the list with one entry per tax grouping id and adds each detail to the
     * entry of its orderable's tax grouping.
     */
    fun getTaxGroupingByAmount(arrayListTaxGroupings: SortedList<TaxGroupingAmount>, details: List<OrderDetail?>?) {
        for (orderDetail in details!!) {
            val taxGrouping = orderDetail!!.orderable!!.tvaCode
            val detailsList = ArrayList<OrderDetail>()
            val taxGroupingAmount = TaxGroupingAmount(taxGrouping!!, detailsList)
            // Entries with the same tax grouping id are equal, so an existing entry is reused and
            // not added again.
            if (arrayListTaxGroupings.indexOf(taxGroupingAmount) == -1) {
                taxGroupingAmount.details.add(orderDetail)
                arrayListTaxGroupings.add(taxGroupingAmount)
            } else {
                arrayListTaxGroupings.get(arrayListTaxGroupings.indexOf(taxGroupingAmount))!!.details.add(orderDetail)
            }

            // Type 2 items carry sub-details that are grouped as well
            if (orderDetail.orderable!!.type == 2)
                getTaxGroupingByAmount(arrayListTaxGroupings, orderDetail.attributes)
        }
    }

    /**
     * Spends the fidelity amount detail by detail, in ascending tax grouping id order, and
     * attaches a negative line to each detail it reaches.
     */
    fun executeFidelityByTaxes(minFidelityAmount: Float) {
        var minFidelityAmount = minFidelityAmount
        // The list sorts by tax grouping id; the change callbacks are empty because no view
        // observes it.
        val arrayListTaxGroupings = SortedList(TaxGroupingAmount::class.java, object : SortedList.Callback<TaxGroupingAmount>() {
            override fun compare(o1: TaxGroupingAmount, o2: TaxGroupingAmount): Int {
                return compareValues(o1.taxGrouping.id, o2.taxGrouping.id)
            }

            override fun onInserted(position: Int, count: Int) {}

            override fun onRemoved(position: Int, count: Int) {}

            override fun onMoved(fromPosition: Int, toPosition: Int) {}

            override fun onChanged(position: Int, count: Int) {}

            override fun areContentsTheSame(oldItem: TaxGroupingAmount, newItem: TaxGroupingAmount): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(item1: TaxGroupingAmount, item2: TaxGroupingAmount): Boolean {
                return item1 == item2
            }
        })
        // Batched so the inserts made during the recursive walk are applied as one update.
        arrayListTaxGroupings.beginBatchedUpdates()
        getTaxGroupingByAmount(arrayListTaxGroupings, details)
        arrayListTaxGroupings.endBatchedUpdates()

        val size = arrayListTaxGroupings.size()
        for (i in 0 until size) {
            for (orderDetail in arrayListTaxGroupings.get(i)!!.details) {

                // A detail takes at most its own total. Example: 12 remaining over details of 8
                // and 10 gives -8 and -4; any later detail gets 0.
                val proposedAmount = Math.min(minFidelityAmount, orderDetail.getDynamicTotalTTC(orderDetail.orderable!!.type != 2))
                // Zero-value lines are skipped once the amount is used up.
                if (proposedAmount != 0f) {
                    val name = ctx.getString(R.string.fidelity_discount).uppercase(Locale.getDefault())
                    // The negative price makes this line a discount, and it is taxed under the
                    // same grouping as the detail it is attached to.
                    val orderable = Orderable(
                        -6L, -99L, name, name,
                        arrayListTaxGroupings.get(i)!!.taxGrouping, -proposedAmount, 0, false, false, 0, "", 0, false, false
                    )
                    // Positioned after the current top-level details.
                    val orderDetail1 = OrderDetail(
                        -99L, LocalPreferenceManager.getInstance(ctx)!!.getInteger(LocalPreferenceConstant.prefix, 1),
                        MyApplication.getInstance().userLogManager!!.loggedOperatorID, details!!.size + 1,
                        Tools.now(), orderable, 1, 0f, "In", UUID.randomUUID().toString()
                    )
                    // Added as an attribute of the detail, which is where hasFidelityItems looks
                    // for these lines.
                    orderDetail.addAttribute(orderDetail1)
                }
                // Proposed amount never exceeds what remains, so this stays at or above zero.
                minFidelityAmount = minFidelityAmount - proposedAmount
            }
        }
    }


    /**
     * Receives the amount to charge to the account after any fidelity part is removed, or the
     * negative total unchanged.
     */
    abstract fun onSuccess(creditAmount: Float)

    /**
     * Called when the total exceeds credit plus overdraft, right after the options dialog is
     * shown.
     */
    abstract fun onSoldOut()

    /**
     * Called in strict mode when fresh balances could not be obtained.
     */
    abstract fun onError()

    /**
     * Holds the details that share one tax grouping.
     */
    class TaxGroupingAmount(val taxGrouping: TaxGrouping, var details: ArrayList<OrderDetail>)  {
        // Equality depends only on the tax grouping id; the list of details is ignored.
        override fun equals(other: Any?): Boolean {
            return other != null && other is TaxGroupingAmount && taxGrouping.id == other.taxGrouping.id
        }
    }

    companion object {

        /**
         * Tag used for every log line written by this class.
         */
        private val TAG = "CheckClientAccountTask"

        private val TIMEOUT = 3
    }
}
