package com.evvador.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.TracingRecyclerAdapter
import com.evvador.asynctask.coroutines.Observable
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.datepicker.MaterialDatePicker
import com.nf_525.tracing.Event
import org.apache.commons.lang3.StringUtils
import java.util.Calendar

/**
 * The fiscal journal (JET) of the account, as the tracing database holds it: the events of the
 * chosen day, today first, oldest first.
 */
class NF525_TracingActivity : MyAppCompatActivity() {

    private val events = ArrayList<Event>()
    private lateinit var adapter: TracingRecyclerAdapter
    private lateinit var emptyView: View
    private lateinit var listView: RecyclerView
    private lateinit var dateButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracing)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.nf525_journal)
        }
        findViewById<View>(R.id.moreFilter).visibility = View.GONE
        emptyView = findViewById(R.id.emptyView)
        listView = findViewById(R.id.tracingListView)
        val layoutManager = LinearLayoutManager(this)
        listView.layoutManager = layoutManager
        listView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        adapter = TracingRecyclerAdapter(events, listView)
        listView.adapter = adapter

        dateButton = findViewById(R.id.dateFromFilter)
        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(Calendar.getInstance().timeInMillis)
            .build()
        picker.addOnPositiveButtonClickListener { load(Tools.dateFromUTC(it).time) }
        dateButton.setOnClickListener { picker.show(supportFragmentManager, "NF525DatePicker") }
        load(Calendar.getInstance().timeInMillis)
    }

    private fun load(day: Long) {
        dateButton.text = StringUtils.capitalize(Tools.secondsToString(day, Tools.STRING_SHORT_DATE_PATTERN))
        val date = Tools.secondsToString(day, "yyyy-MM-dd")
        getProgressDialog().show()
        Observable.fromCallable({ MyApplication.getInstance().tracing.get(date, null) }, { list ->
            getProgressDialog().dismiss()
            events.clear()
            events.addAll(list)
            adapter.notifyDataSetChanged()
            emptyView.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
            listView.visibility = if (events.isEmpty()) View.GONE else View.VISIBLE
        }, { getProgressDialog().dismiss() })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
