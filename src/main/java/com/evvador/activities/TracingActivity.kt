/*
 * Shows a paged list of tracing events for one day, narrowed by the values checked in a filter
 * dialog. Picking a date or validating the filter resets the list and fetches again. The adapter's
 * load-more callback moves the offset in arrayLimit forward by one page and fetches again. Each
 * fetch builds a TracingTask, which shows a progress dialog, queries customTracingHelper off the
 * main thread and hands the rows back on the main thread to display, which appends them to the
 * shared audits list. Menu actions copy two database files or open the NF525 screen.
 */
package com.evvador.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.TracingRecyclerAdapter
import com.evvador.asynctask.CopyDatabaseTask
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.country.Country
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.TracingFilterDialog
import com.evvador.manager.PermissionManager
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.datepicker.MaterialDatePicker
import com.nf_525.tracing.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.StringUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar

class TracingActivity : MyAppCompatActivity() {

    internal lateinit var emptyView: View
    internal lateinit var tracingCardView: MaterialCardView
    internal lateinit var tracingFilterDialog: TracingFilterDialog

    private lateinit var tracingAdapter: TracingRecyclerAdapter
    private lateinit var tracingListView: RecyclerView
    private lateinit var datePickerDialog : MaterialDatePicker<Long>
    private lateinit var dateFromFilter: Button

    /**
     * Day being listed, as a yyyy-MM-dd string; initializeDateButton sets it to today before the
     * first fetch.
     */
    private var selectedDate: String? = null

    private var audits = ArrayList<Event>()

    /**
     * Never changed after this, so it serves as the rewind value for index 0 of arrayLimit.
     */
    private var REQUEST_OFFSET = 0
    private val REQUEST_LIMIT = 10
    /**
     * Index 0 holds the current offset and index 1 holds REQUEST_LIMIT; the same array object is
     * handed to every TracingTask.
     */
    private lateinit var arrayLimit: IntArray

    /**
     * Filter values from the dialog; it starts empty, so the first fetch in onCreate passes an
     * empty list.
     */
    internal var valueIsCheck = listOf<Int>()

    private lateinit var ctx: TracingActivity

    companion object{
        const val TAG = "TracingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracing)
        ctx = this

        val myToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initializeDateButton()
        valueIsCheck = ArrayList()
        emptyView = findViewById(R.id.emptyView)
        tracingCardView = findViewById(R.id.tracingCardView)
        val filterButton = findViewById<Button>(R.id.moreFilter)
        // On validation the checked values replace valueIsCheck and the list is reset; with
        // nothing checked no query runs and the empty view is shown directly.
        tracingFilterDialog = object : TracingFilterDialog(this@TracingActivity) {
                override fun onValid() {
                    val valueIsCheck = tracingFilterDialog.isCheck()
                    this@TracingActivity.valueIsCheck = valueIsCheck
                    resetRecyclerView()
                    if (this@TracingActivity.valueIsCheck.isNotEmpty()){
                        getData()
                    }else{
                        tracingCardView.visibility = View.GONE
                        emptyView.visibility = View.VISIBLE
                    }
                }
            }
        filterButton.setOnClickListener {
            // Opening the filter rewinds to the first page only while nothing is listed; a
            // validated filter starts at offset 0 through resetRecyclerView.
            if (audits.isEmpty()) arrayLimit[0] = REQUEST_OFFSET
            tracingFilterDialog.show()
        }
        audits = ArrayList()
        arrayLimit = intArrayOf(REQUEST_OFFSET, REQUEST_LIMIT)
        tracingListView = findViewById(R.id.tracingListView)
        val layoutManager = LinearLayoutManager(this)
        tracingListView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(
            tracingListView.context,
            layoutManager.orientation
        )
        tracingListView.addItemDecoration(dividerItemDecoration)

        tracingAdapter = TracingRecyclerAdapter(audits, tracingListView)
        // Each load-more request adds one page to the offset, e.g. 0, then 10, then 20, then
        // fetches that page.
        tracingAdapter.setOnLoadMoreListener { arrayLimit[0] = arrayLimit[0] + REQUEST_LIMIT
            getData()
        }
        tracingListView.adapter = tracingAdapter
        // First load uses today's date, offset 0 and an empty filter.
        getData()
    }

    /**
     * Holds the activity and dialog only weakly so a pending query does not keep a closed screen
     * alive. selectedDate and valueIsCheck are fixed at construction, but arrayLimit is the
     * activity's own array, so a change to its offset before the query runs is seen by the query.
     */
    class TracingTask(
        ctx: TracingActivity,
        progressDialog: ProgressDialog?,
        private val selectedDate: String?,
        private val arrayLimit: IntArray,
        private val valueIsCheck: List<Int>?
    ) {

        private val progressDialogWeakReference: WeakReference<ProgressDialog> =
            WeakReference(progressDialog)
        private val tracingActivityWeakReference: WeakReference<TracingActivity> =
            WeakReference(ctx)

        fun execute() {
            // Runs on the caller's thread, which must be the main thread because it shows the
            // dialog; both references are read with !!.
            progressDialogWeakReference.get()!!.setTitle(tracingActivityWeakReference.get()!!.getString(R.string.is_handling))
            progressDialogWeakReference.get()!!.show()
            // GlobalScope.launch without a dispatcher runs the query on Dispatchers.Default, then
            // the result is passed to onPostExecute on the main thread.
            GlobalScope.launch {
                val result = doInBackground()
                withContext(Dispatchers.Main) {
                    onPostExecute(result)
                }
            }
        }

        protected fun doInBackground(): ArrayList<Event> {
            return MyApplication.getInstance().database.customTracingHelper.get(
                selectedDate,
                arrayLimit,
                valueIsCheck
            )
        }

        protected fun onPostExecute(listAuditsDatabase: ArrayList<Event>) {
            val activity = tracingActivityWeakReference.get()
            // When the activity is gone or finishing, it returns before dismissing the dialog and
            // before touching any view.
            if (activity == null || activity.isFinishing || activity.isDestroyed) return
            progressDialogWeakReference.get()?.dismiss()
            activity.display(listAuditsDatabase)
        }
    }

    fun getData() {
        // Every call builds a new task and takes a dialog from getProgressDialog, using the
        // current date, offset and filter.
        TracingTask(this, getProgressDialog(), selectedDate, arrayLimit, valueIsCheck).execute()
    }

    private fun initializeDateButton() {
        val todayCalendar = Calendar.getInstance()
        val yesterdayCalendar = Calendar.getInstance()
        yesterdayCalendar.add(Calendar.MONTH, -1)
        dateFromFilter = findViewById(R.id.dateFromFilter)
        datePickerDialog = MaterialDatePicker.Builder
            .datePicker()
            .setSelection(todayCalendar.time.time)
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            .build()
        datePickerDialog.addOnPositiveButtonClickListener {
            // The picked value is converted by Tools.dateFromUTC, then formatted twice: yyyy-MM-dd
            // for the query and the short pattern for the button label.
            val dateUTC = Tools.dateFromUTC(it)
            Log.d("DatePicker Activity", "Date String = ${datePickerDialog.headerText}:: Date epoch value = $it")

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateUTC.time
            selectedDate = Tools.secondsToString(calendar.time.time, "yyyy-MM-dd")
            dateFromFilter.text =
                StringUtils.capitalize(
                    Tools.secondsToString(
                        calendar.time.time,
                        Tools.STRING_SHORT_DATE_PATTERN
                    )
                )
            // Reset comes before the fetch so the new day's rows replace the old ones instead of
            // being appended to them.
            resetRecyclerView()
            getData()
        }
        // Default selection is today, matching the picker's preselected day.
        selectedDate = Tools.secondsToString(todayCalendar.time.time, "yyyy-MM-dd")
        dateFromFilter.text =
            StringUtils.capitalize(
                Tools.secondsToString(
                    todayCalendar.time.time,
                    Tools.STRING_SHORT_DATE_PATTERN
                )
            )
        dateFromFilter.setOnClickListener { _chooseDate() }
        // Subtitle is set once from today's date and is not updated when another day is picked.
        supportActionBar!!.subtitle = StringUtils.capitalize(
            Tools.secondsToString(
                todayCalendar.time.time,
                Tools.STRING_FULL_DATE_PATTERN
            )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_tracing, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The NF525 entry is only shown for France and its overseas territories.
        val toNf525Item = menu.findItem(R.id.to_nf525)
        toNf525Item?.isVisible = Country.isFranceAndDomTom()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Rewinds to the first page and empties the shared list; callers run this before getData,
     * otherwise new rows would be appended after stale ones.
     */
    fun resetRecyclerView(){
        arrayLimit[0] = REQUEST_OFFSET
        audits.clear()
        tracingAdapter.notifyDataSetChanged()
    }

    /**
     * An empty page with rows already listed changes nothing and skips setLoading. An empty page
     * with nothing listed swaps the card for the empty view. A non-empty page is appended, the
     * adapter is refreshed and setLoading is called.
     */
    fun display(listAuditsDatabase: ArrayList<Event>) {
        if (listAuditsDatabase.isEmpty()) {
            if (audits.isEmpty()) {
                tracingCardView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                return
            }
        }else {
            emptyView.visibility = View.GONE
            tracingCardView.visibility = View.VISIBLE
            audits.addAll(listAuditsDatabase)
            tracingAdapter.notifyDataSetChanged()
            tracingAdapter.setLoading()
        }
    }

    /**
     * Two CopyDatabaseTask runs are started: one for the main database at DB_PATH and one for the
     * tracing database, whose file name comes from the tracing object's getDBName for the current
     * login. The toast appears once both execute calls have returned.
     */
    private fun copyFile() {
        CopyDatabaseTask(this, getProgressDialog(), _MainDatabaseHelper.DB_PATH, "DATABASE_V1", "application/vnd.sqlite3", true).execute()
        CopyDatabaseTask(this, getProgressDialog(), ctx.filesDir.path+"/"+
                MyApplication.getInstance().tracing.getDBName(MyApplication.getInstance().login), "DATABASE_TR", "application/vnd.sqlite3", false).execute()
        Toast.makeText(ctx, ctx.getString(R.string.copy_ok), Toast.LENGTH_SHORT).show()
    }

    private fun _chooseDate() {
        datePickerDialog.show(supportFragmentManager, "Datepickerdialog");
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.to_file -> {
                // The copy is passed as a callback to PermissionManager.execute with request code
                // 999.
                PermissionManager.execute(ctx, 999){ copyFile() }
                return true
            }
            R.id.to_nf525 -> {
                startActivity(Intent(ctx, NF525_TracingActivity::class.java))
                return true
            }
            // Back navigation is delegated to onBackPressed, and control then reaches the shared
            // return true below.
            android.R.id.home -> this.onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
