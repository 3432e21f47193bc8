/*
 * Lists the card-payment receipts stored in the local database for one chosen day, and lets the
 * user reprint them or email the customer copy. onCreate wires the list and the date picker, then
 * loads the current day's receipts. Picking a date replaces dateChoosen, reloads the list through
 * getAllCbReceipt, and refreshes the toolbar date label through invalidateOptionsMenu. Loading
 * hands doInBackGround to Observable.fromCallable and gets its result back in onPostExecute, which
 * refills the shared listCbReceipt that the adapter reads. Tapping a receipt collects the actions
 * that receipt supports and routes the chosen one to onItemClick.
 */
package com.evvador.activities

import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.HistoricCbReceiptAdapter
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.list.ListDialogItem
import com.evvador.datas.payment.CBReceipt
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.PromptDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.manager.ResponsiveMenuManager
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.drawer_utility.MyIcons
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class HistoricCbReceiptActivity : MyAppCompatActivity(), HistoricCbReceiptAdapter.Companion.ReceiptClicked {

    private val TAG = "HistoricCbReceipt"

    /**
     * The adapter is built on this same list instance, so onPostExecute must change its contents
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    private val listCbReceipt = mutableListOf<CBReceipt>()
    private lateinit var adapter : HistoricCbReceiptAdapter

    private lateinit var noData : TextView
    private lateinit var recyclerView : RecyclerView

    private lateinit var materialDatePicker: MaterialDatePicker<Long>
    /**
     * The day whose receipts are shown. doInBackGround reads it as the query key, and
     * onPrepareOptionsMenu reads it as the button label.
     */
    private lateinit var dateChoosen: Date

    private lateinit var responsiveMenuManager: ResponsiveMenuManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.historic_cb_receipt_activity)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.historic_cb_receipt)
            setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)

        }


        noData = findViewById(R.id.no_data)

        // Defaults to the current moment, so the first load shows the current day's receipts.
        dateChoosen = Calendar.getInstance().time

        recyclerView = findViewById(R.id.list_cb_receipt)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = HistoricCbReceiptAdapter(this, listCbReceipt, this)
        recyclerView.setAdapter(adapter)

        getAllCbReceipt()


        // The validator takes the current time once, here, so only dates before the moment the
        // screen opened can be picked.
        val calendarConstraints = CalendarConstraints.Builder().setValidator(
            DateValidatorPointBackward.before(Calendar.getInstance().time.time)
        ).build()


        // The picker is built once. Its preselected day is the initial dateChoosen and does not
        // follow later picks.
        materialDatePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(dateChoosen.time)
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            .setCalendarConstraints(calendarConstraints)
            .build()

        materialDatePicker.addOnPositiveButtonClickListener { d ->
            dateChoosen = Date(Tools.dateFromUTC(d).time)
            getAllCbReceipt()
            // Triggers onPrepareOptionsMenu so the toolbar button shows the newly chosen date.
            invalidateOptionsMenu()
        }

        onBackPressedDispatcher.addCallback(
            this /* lifecycle owner */,
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    finish()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // onPrepareOptionsMenu reads this lateinit field, so it relies on this method having run
        // first.
        responsiveMenuManager  = createResponsiveOptionsMenu(menu,R.menu.menu_choose_date)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The date button is only present when the menu item is shown as an action view; otherwise
        // the label update is skipped.
        if ( responsiveMenuManager.getActionViewButton(R.id.choose_date) != null){
            val format = SimpleDateFormat(Tools.STRING_SHORT_DATE_PATTERN, Locale.getDefault())
            responsiveMenuManager.getActionViewButton(R.id.choose_date).setText(format.format(dateChoosen))

        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        else if (item.itemId == R.id.choose_date){
            _chooseDate()
            return true
        }
        else  {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The callback registered in onCreate is enabled from the start, so super.onBackPressed
     * dispatches to it, and it closes the screen.
     */
    override fun onBackPressed() {
        if ( onBackPressedDispatcher.hasEnabledCallbacks() ){
            super.onBackPressed()
        }else {
            onBackPressedDispatcher.onBackPressed()
        }
    }



    private fun _chooseDate(){
        materialDatePicker.show(this.supportFragmentManager, "Datepickerdialog")
    }


    private fun getAllCbReceipt() {
        Observable.fromCallable({ doInBackGround() }, { listCbReceipt -> onPostExecute(listCbReceipt) })
    }


    /**
     * Background work.
     */
    private fun doInBackGround() : List<CBReceipt> {
        // The receipts are filtered by the date formatted with Tools.DATE_PATTERN, so this pattern
        // must match how the receipt helper stores or compares dates.
        val format = SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault())

        return MyApplication.getInstance().database.cbReceiptHelper.getAll(format.format(dateChoosen))
    }


    /**
     * Things to begin when the task is completed.
     * This is running on the UI thread.
     */
    fun onPostExecute(listCbReceipt: List<CBReceipt>) {
        // The old size is captured before clear so the removal notice covers every old row. For
        // example, with 5 old rows and 3 new ones, rows 0–5 are removed and rows 0–3 are inserted.
        val t = this.listCbReceipt.size
        this.listCbReceipt.clear()
        adapter.notifyItemRangeRemoved(0, t)
        // An empty result hides the list and shows the no-data text instead.
        if (listCbReceipt.isEmpty()) {
            noData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            noData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            this.listCbReceipt.addAll(listCbReceipt)
            adapter.notifyItemRangeInserted(0, this.listCbReceipt.size)
        }
    }

    /**
     * The options depend on the receipt's data: a customer print when customer data exists, an
     * email option when there is also a positive idCloud, and a merchant print when merchant data
     * exists. This gives zero to three options.
     */
    override fun onReceiptClicked(cbReceipt: CBReceipt) {
        val items = ArrayList<MyListDialog.MyListOption>()
        if (cbReceipt.dataCustomer.isNotEmpty()){
            items.add(
                MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CB_RECEIPT,
                    resources.getString(R.string.cb_customer_receipt),"", MyIcons.print
                )
            )
            if ( cbReceipt.idCloud > 0){
                items.add(
                    MyListDialog.MyListOption(ListDialogItem.HISTORY_CLIENT_MAIL_1,
                        resources.getString(R.string.cb_customer_receipt),"", MyIcons.envelope
                    )
                )
            }
        }
        if (cbReceipt.dataMerchant.isNotEmpty())
            items.add(
                MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CB_MERCHANT,
                    resources.getString(R.string.cb_merchant_receipt),"", MyIcons.print
                )
            )

        // With exactly one option, that action runs without a dialog. With none, the tap does
        // nothing. The !! asserts that the option was built with an item id.
        if (items.size == 1) onItemClick(cbReceipt,items[0].idItem!!)
        else if (items.isNotEmpty()){
            object : MyListDialog(this@HistoricCbReceiptActivity, items) {
                override fun onListItemClick(item: ListDialogItem) {
                    onItemClick(cbReceipt,item)
                }
                /**
                 * Only the ListDialogItem variant of the callback is used; this int variant does
                 * nothing.
                 */
                override fun onListItemClick(id: Int) {}
            }.show()
        }


    }



    private fun sendReceiptByMail(cbReceipt: CBReceipt) {
        // The prompt asks for an email address; the typed text is the recipient sent to the
        // server.
        object : PromptDialog(myContext, R.string.send_by_mail, "", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0) {
            override fun onOkClicked(input: String, checked: Boolean): Boolean {
                Debug.d("MyDialog", "onOkClicked is called")
                Debug.d("MyDialog", "mail = $input")

                val dialog = ProgressDialog(myContext, myContext.getString(R.string.is_handling))
                dialog.show()


                // Posts the receipt's cloud id and the typed address. The progress dialog goes
                // along with the request, and a success toast is shown when it completes.
                object : ApiFulleAppsAsyncTask(applicationContext) {
                    override fun onSuccess(result: JSONObject) {
                        Toast.makeText(applicationContext, R.string.operation_success, Toast.LENGTH_LONG).show()
                    }

                    override fun onError() {}
                }.executeRoutine(ApiFulleApps(applicationContext).postCBReceiptMail(cbReceipt.idCloud, input),dialog)
                return true
            }
        }.show()
    }

    /**
     * Both print cases start the print service through PrintServiceManager and send the customer
     * or merchant receipt data once the service is delivered to the listener. Any other item is
     * ignored.
     */
    fun onItemClick(cbReceipt: CBReceipt,item: ListDialogItem){

        when(item){
            ListDialogItem.HISTORY_PRINT_CB_RECEIPT ->{
                PrintServiceManager.getInstance().startService(applicationContext, object : PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        printService.launchCBReceipt(cbReceipt.dataCustomer)
                    }
                })
            }
            ListDialogItem.HISTORY_PRINT_CB_MERCHANT ->{
                PrintServiceManager.getInstance().startService(applicationContext, object : PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        printService.launchCBReceipt(cbReceipt.dataMerchant)
                    }
                })
            }
            ListDialogItem.HISTORY_CLIENT_MAIL_1 ->{ sendReceiptByMail(cbReceipt)  }

            else -> {}
        }
    }
}
