/*
 * Shows a list of bookings fetched from the server in one of two modes, picked by the "mode"
 * argument: a bookings list filtered by date or by "last", by service and by the to-place flag, or
 * a location list of one table's bookings on the selected date. UI events and the host's setters
 * update the fields, then call loadBookings. loadBookings clears the search and calls
 * getHttpBookings, which builds the JSON parameters and runs an async request. On success,
 * displayBookings rebuilds the adapter, swaps in the empty layout when needed and restores any
 * saved scroll position. Views are bound only in onViewCreated, so the public setters reload only
 * once the fragment is added.
 */
package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evvador.R
import com.evvador.adapter.BookingAdapter
import com.evvador.datas.bookings.Booking
import com.evvador.dialogs.MyListDialog.MyListOption
import com.evvador.http.MyHttpConnection
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.interfaces.BookingHandlerInterface
import com.evvador.tools.Tools
import com.evvador.utility.ClickBookingAdapterListener
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import room.components.FormView

/**
 * The host activity must implement BookingHandlerInterface; it receives date and service changes
 * and table searches from here.
 */
class SelectAcceptedBookingsFragment : Fragment() {
    /**
     * Table shown in location mode; getHttpBookings and loadBookings dereference it with !! in
     * that mode, so setLocation must run before any load there.
     */
    var formView: FormView? = null
    private var dateFilter: Button? = null
    private var titleBtn: Button? = null
    private var bookingsTitle: TextView? = null
    private var lastFilter: Button? = null
    private var toPlaceBtn: CheckBox? = null
    internal var layoutBookings: SwipeRefreshLayout? = null
    private var bookingAdapter: BookingAdapter? = null
    private lateinit var recyclerView: RecyclerView

    /**
     * Spinner options, indexed like spinner positions: index 0 is a placeholder with id -99, and
     * the real services are appended after it by initBookingsServices.
     */
    internal lateinit var services: ArrayList<MyListOption>

    var serviceAdapter: ArrayAdapter<MyListOption>? = null
    private lateinit var spinner: Spinner
    private lateinit var layoutNoBookings: LinearLayout
    private lateinit var linearLayoutMenuBar: LinearLayout
    private lateinit var bookingHandlerInterface: BookingHandlerInterface
    /**
     * Mirrors the to-place checkbox; when true the request carries to_place=1.
     */
    private var onlyToPlace = false
    /**
     * Either FILTER_DATE or FILTER_LAST; read only in bookings mode.
     */
    private var filter = FILTER_DATE
    /**
     * Starts at the moment of creation; refreshDate and getHttpBookings dereference it with !!, so
     * it must not be set to null.
     */
    var selectedDate: Date? = Calendar.getInstance().time
    /**
     * Overwritten from the fragment arguments in onViewCreated.
     */
    var mode = MODE_BOOKINGS_LIST
    private val TAG = "SelectAcceptedBookingsFragment"

    /**
     * Changes the booking filter and reloads the list when the fragment is added
     */
    fun setFilterType(filter: Int) {
        // Before the view exists only the field changes; the final load in onViewCreated then
        // picks it up.
        this.filter = filter
        if (isAdded()) {
            refreshDate()
            loadBookings(false)
        }
    }

    /**
     * Shows a date picker limited to today and later; the picked date becomes
     * the selected date
     */
    private fun selectDate() {
        // load previous selected date
        val constraintsBuilder = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointForward.from(MaterialDatePicker.todayInUtcMilliseconds()))
        // Preselects the current selectedDate so the picker opens on the date already shown.
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(selectedDate!!.time)
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            .setCalendarConstraints(constraintsBuilder.build())
            .build()
        // The picker hands back the chosen day as UTC milliseconds; it goes through
        // Tools.dateFromUTC and a Calendar before reaching the shared date handler.
        datePicker.addOnPositiveButtonClickListener { d: Long ->
            val date = Tools.dateFromUTC(d)

            val c = Calendar.getInstance()
            c.timeInMillis = date.time
            addOnPositiveButtonClickListener(c.time)
        }
        // Shown through the host activity's fragment manager under the tag "RoomDatePickerDialog".
        datePicker.show(bookingHandlerInterface.getActivity().supportFragmentManager, "RoomDatePickerDialog")
    }

    /**
     * Return date when OK button is clicked
     */
    private fun addOnPositiveButtonClickListener(date: Date) {
        // Any picked date, including the "today" button, switches back to date filtering even if
        // "last" was active.
        filter = FILTER_DATE
        selectedDate = date
        refreshDate()
        loadBookings(false)
        // The host gets the date with the id of the selected spinner option, which is -99 while
        // the placeholder is selected.
        bookingHandlerInterface.onDateChanged(selectedDate, services[spinner!!.selectedItemPosition]!!.id)
    }

    /**
     * Update UI for date modification
     */
    private fun refreshDate() {
        Debug.d(TAG, "refreshDate() is called")
        // The label is selectedDate's millis formatted with the short date pattern, first letter
        // capitalized.
        dateFilter!!.text = StringUtils.capitalize(Tools.secondsToString(selectedDate!!.time, Tools.STRING_SHORT_DATE_PATTERN))
    }

    /**
     * @param formView the new selected form view
     * @param selectedDate selected date
     */
    fun setLocation(formView: FormView, selectedDate: Date) {
        // Same rule as setFilterType: fields are stored now, and the reload happens only if the
        // fragment is already added.
        this.formView = formView
        this.selectedDate = selectedDate
        if (isAdded()) {
            refreshDate()
            loadBookings(false)
        }
    }

    /**
     * Retrieve table booking details
     */
    private fun getHttpBookings() {
        val params = JSONObject()
        val date = selectedDate!!
        val date_str = Tools.secondsToString(date.time, Tools.DATE_PATTERN)
        try {
            // Location mode sends just a one-day range (from and to are the same day) plus the
            // table number; filter, service and to-place are ignored.
            if (mode == MODE_LOCATION_LIST) {
                params.put("from_date", date_str)
                params.put("to_date", date_str)
                params.put("n_location", formView!!.getnTable())
            } else {
                // Date filter: one day, booking levels "0,1", and min_date two hours before now;
                // for example at 14:30 min_date is today 12:30 in DEFAULT_DATE_PATTERN.
                if (filter == FILTER_DATE) {
                    params.put("from_date", date_str)
                    params.put("to_date", date_str)

                    params.put("ids_booking_level", "0,1")
                    val format =
                        SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault())
                    val instance = Calendar.getInstance()
                    instance.add(Calendar.MINUTE, -120)
                    params.put("min_date", format.format(instance.time))
                } else if (filter == FILTER_LAST) {
                    params.put("get_last", 1)

                    params.put("ids_booking_level", "0,1,-1")
                }
                if (onlyToPlace) {
                    params.put("to_place", 1)
                }
                // Sends the selected service id; -99 means the placeholder is selected.
                params.put("id_booking_service", services[spinner!!.selectedItemPosition].id)
            }
        } catch (e: JSONException) {
            // A JSON failure is only logged, and the request still goes out with whatever
            // parameters were put before it.
            Debug.e(TAG, "JSONException " + e.message)
        }
        object : ApiFulleAppsAsyncTask(
            requireContext()
        ) {
            override fun onSuccess(jsonObject: JSONObject?) {
                // Expects a non-null answer holding a "list" array of bookings.
                val bookings = jsonObject!!.getJSONArray("list")
                displayBookings(bookings)
            }

            override fun onError() {
                // On failure the refresh indicator stops and a toast appears; the list already
                // shown stays as it was.
                layoutBookings!!.isRefreshing = false
                errorNetwork()
            }
        }.executeRoutine(ApiFulleApps(requireContext()).getBookings(params), null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Only inflates here; every view lookup and listener is set up in onViewCreated.
        return inflater.inflate(R.layout.ask_booking_client_fragment, container, false)
    }

    private lateinit var clickBookingAdapterListener: ClickBookingAdapterListener


    override fun onHiddenChanged(hidden: Boolean) {
        Debug.d(TAG, "onHiddenChanged() is called")
        Debug.d(TAG, "hidden = $hidden")
        // if hidden, save the scroll state of the booking list
        if (hidden) {
            val recyclerViewState = recyclerView.layoutManager!!.onSaveInstanceState()
            if (recyclerViewState != null) {
                Debug.d(TAG, "hmRecyclerViewState put")
                hmRecyclerViewState["bookingsList"] = recyclerViewState
            }
        } else {
            refreshDate()
            loadBookings(false)
        }
    }

    /**
     * Holds at most the single key "bookingsList"; it is removed once restored, or by any load
     * with scrollToTop=true.
     */
    private val hmRecyclerViewState = HashMap<String, Parcelable>()
    var currentVisiblePosition = 0
    private var editText: EditText? = null
    private lateinit var toggleGroupBtn: MaterialButtonToggleGroup
    override fun onViewCreated(requestViewId: View, savedInstanceState: Bundle?) {
        super.onViewCreated(requestViewId, savedInstanceState)
        Debug.d(TAG, "onViewCreated() is called")
        Debug.d(TAG, "savedInstanceState is null : " + (savedInstanceState == null))
        // Throws ClassCastException if the host activity does not implement
        // BookingHandlerInterface.
        bookingHandlerInterface = requireActivity() as BookingHandlerInterface

        // set mode (list_bookings or list_location)
        val bundle = requireArguments()
        // requireArguments throws when no arguments were set; instance() sets them, and a missing
        // key reads as 0, which is MODE_BOOKINGS_LIST.
        mode = bundle.getInt("mode")

        clickBookingAdapterListener = object : ClickBookingAdapterListener {
            // A click keeps exactly one row selected, then opens the contextual menu for the
            // adapter's mapped position; with no mapping nothing opens, and menu errors are only
            // logged.
            override fun onRowClicked(position: Int) {
                bookingAdapter!!.clearSelections()
                bookingAdapter!!.toggleSelection(position)
                val real_pos = bookingAdapter!!.getPosition(position) ?: return
                try {
                    bookingAdapter!!.contextualMenu(real_pos, bookingHandlerInterface.getActivity() as Activity)
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception = " + e.message)
                }
            }

            override fun onRowLongClicked(position: Int) {
            }

            // The callback may arrive off the main thread, so the reload is posted to the UI
            // thread.
            override fun onLevelChange() {
                requireActivity().runOnUiThread {
                    loadBookings(false)
                }
            }
        }

        recyclerView = requestViewId.findViewById(R.id.recyclerBookings)
        spinner = requestViewId.findViewById(R.id.spinnerBookings)
        toggleGroupBtn = requestViewId.findViewById(R.id.toggleGroupBtn)
        editText = requestViewId.findViewById(R.id.editTextSearch)
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit filters the adapter by the typed text; clearing the field in loadBookings
            // also passes through here with an empty string.
            override fun afterTextChanged(editable: Editable?) {
                Debug.d(TAG, "afterTextChanged() is called")
                Debug.d(TAG, "s " + editable)
                bookingAdapter!!.searchBooking(editable.toString())
            }
        })
        linearLayoutMenuBar = requestViewId.findViewById(R.id.linearLayoutMenuBar)
        // The menu bar is made visible only in bookings mode.
        if (mode == MODE_BOOKINGS_LIST) {
            linearLayoutMenuBar!!.visibility = View.VISIBLE
        }
        // The adapter must exist before the row, search and load callbacks run, since they all use
        // it with !!.
        bookingAdapter = BookingAdapter(bookingHandlerInterface.getActivity(), R.layout.adapter_booking_small, clickBookingAdapterListener)
        recyclerView.adapter = bookingAdapter

        titleBtn = requestViewId.findViewById(R.id.titleBtn)
        // In location mode this button shows the table number, set in loadBookings; otherwise it
        // is a "today" shortcut through the same handler as the date picker.
        if (mode == MODE_LOCATION_LIST) {
            titleBtn!!.visibility = View.VISIBLE
        } else {
            titleBtn!!.text = getString(R.string.action_today)
            titleBtn!!.setOnClickListener { v: View? -> addOnPositiveButtonClickListener(Calendar.getInstance().time) }
        }
        // Looks up the same view id as dateFilter below, so in location mode that date view is
        // made visible.
        bookingsTitle = requestViewId.findViewById(R.id.dateFilter)
        if (mode == MODE_LOCATION_LIST) {
            bookingsTitle!!.visibility = View.VISIBLE
        }
        dateFilter = requestViewId.findViewById(R.id.dateFilter)
        dateFilter!!.setOnClickListener { v: View? -> selectDate() }
        // In location mode the date comes from setLocation, so the picker is disabled.
        dateFilter!!.isEnabled = (mode != MODE_LOCATION_LIST)
        toPlaceBtn = requestViewId.findViewById(R.id.toPlaceBtn)
        // Toggling stores the flag and reloads scrolled to the top.
        toPlaceBtn!!.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onlyToPlace = isChecked
            loadBookings(true)
        }
        lastFilter = requestViewId.findViewById(R.id.lastFilter)
        if (mode == MODE_LOCATION_LIST) {
            lastFilter!!.visibility = View.GONE
        }
        // Switches to the "last" filter and reloads from the top; picking a date switches back.
        lastFilter!!.setOnClickListener {
            filter = FILTER_LAST
            loadBookings(true)
        }
        layoutBookings = requestViewId.findViewById(R.id.layoutBookings)
        // A pull to refresh reloads and drops the saved scroll position.
        layoutBookings!!.setOnRefreshListener { loadBookings(true) }
        layoutBookings!!.setColorSchemeResources(R.color.colorOnPrimaryContainer)
        layoutNoBookings = requestViewId.findViewById(R.id.layoutNoBookings)
        val textViewNewNote: TextView = requestViewId.findViewById(R.id.newNoteBtn)
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, layoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Starts with only the placeholder at position 0; real services are appended
        // asynchronously in bookings mode.
        services = ArrayList()
        services.add(MyListOption(-99, requireContext().resources.getString(R.string.services), null, null))
        serviceAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, services)
        serviceAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = serviceAdapter
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selection sends the host the date and the chosen service id, then reloads
                // while keeping the scroll state.
                bookingHandlerInterface.onDateChanged(selectedDate, services!![spinner.selectedItemPosition]!!.id)
                loadBookings(false)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // set mode (list_bookings or list_location)
        if (mode == MODE_BOOKINGS_LIST) {
            // Services are fetched only in bookings mode; location mode hides the spinner and
            // shows the "new note" button instead.
            spinner.visibility = View.VISIBLE
            initBookingsServices()
        } else {
            spinner.visibility = View.GONE

            // Display button New note
            textViewNewNote.visibility = View.VISIBLE
            textViewNewNote.setOnClickListener {
                try {
                    // Passes the table's type and number to the host; errors, including a null
                    // formView, are only logged.
                    bookingHandlerInterface.onSearchTable(formView!!.type, formView!!.getnTable())
                } catch (e: Exception) {
                    Debug.e("DragActivity", "Exception = " + e.message)
                }
            }
        }
        // The first label update and load run only after every view and listener is bound.
        refreshDate()
        loadBookings(false)
    }

    /**
     * Load reservation list
     */
    fun loadBookings(scrollToTop: Boolean) {
        // Any active search is cleared first so the fresh list is not shown filtered; setText("")
        // triggers afterTextChanged.
        if (editText != null) {
            val editable: Editable = editText!!.text
            if (editable.length != 0) {
                // clear search
                editText!!.setText("")
            }
        }
        // Dropping the saved state makes displayBookings leave the list at the top.
        if (scrollToTop) {
            hmRecyclerViewState.remove("bookingsList")
        }
        try {
            // set reservation info
            if (mode == MODE_LOCATION_LIST) {
                // The title becomes the "number" string followed by the table number.
                titleBtn!!.text = getString(R.string.number) + formView!!.getnTable()
            }
            Debug.d(TAG, "loadBookings() is called")
            Debug.d(TAG, "mode = $mode")
            Debug.d(TAG, "filter = $filter")
            // The indicator is cleared either in displayBookings or in the request's onError.
            layoutBookings!!.isRefreshing = true
            getHttpBookings()
        } catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException")
        }
    }

    /**
     * Retrieve services list
     */
    private fun initBookingsServices() {
        // Appends one option (id, name) per returned service after the placeholder, then refreshes
        // the spinner. A null answer or an error leaves the options as they are, and each call
        // appends rather than replaces.
        object : ApiFulleAppsAsyncTask(
            requireContext()
        ) {
            override fun onSuccess(jsonBookingServices: JSONObject?) {
                if (jsonBookingServices == null) return
                val jsonArray = jsonBookingServices.getJSONArray("list")
                val size = jsonArray.length()
                for (i in 0 until size) {
                    val jsonObject = jsonBookingServices.getJSONArray("list").getJSONObject(i)
                    val LOCAL_HOUR_PATTERN =
                        SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    val localHour = LOCAL_HOUR_PATTERN.format(Date())
                    Debug.d("answer", "LOCALDATE : $localHour")
                    val start_str = jsonObject.getString("start")
                    val end_str = jsonObject.getString("end")

                    // parse start and end service
                    val hour_format = SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault())
                    // A start or end that cannot be parsed is only logged; the service is still
                    // added below.
                    try {
                        val start = hour_format.parse(start_str)
                        val end = hour_format.parse(end_str)
                        val hour_format_short = SimpleDateFormat(Tools.HOUR_PATTERN_SHORT, Locale.getDefault())
                        val start_h = if (start != null) hour_format_short.format(start) else null
                        val end_h = if (end != null) hour_format_short.format(end) else null
                    } catch (e: ParseException) {
                        Debug.e("ApiFulleAppsAsyncTask", "ParseException " + e.message)
                    }
                    services!!.add(
                        MyListOption(
                            jsonObject.getInt("id"),
                            jsonObject.getString("name"),
                            null,
                            null
                        )
                    )
                }
                serviceAdapter!!.notifyDataSetChanged()
            }

            override fun onError() {}
        }.executeRoutine(ApiFulleApps(requireContext()).getBookingServices(), null)
    }

    /**
     * Requests the booking services of the point of sale for today
     *
     * @return JSONObject server answer
     */
    private fun getBookingServices(): JSONObject? {
        // Asks synchronously for today's services of the current point of sale and returns the raw
        // answer.
        val myHttpConnection = MyHttpConnection(requireContext())
        val params = JSONObject()
        try {
            params.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
            val instance = Calendar.getInstance()
            // Sunday is 0, Monday is 1
            val dayOfWeek = instance[Calendar.DAY_OF_WEEK] - 1
            params.put("day", dayOfWeek)
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
        }
        return myHttpConnection.apiFulleApps(requireContext(), "GET", "/booking_settings/services", params)
    }

    /**
     * Shows a synchronization error message
     */
    fun errorNetwork() {
        // A detached fragment makes requireContext throw, and that case is only logged.
        try {
            Toast.makeText(requireContext(), requireContext().getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
        } catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException $e")
        }
    }

    /**
     * Display booking list in recycler view
     *
     * @param jsonArray reservation result fetch from network
     */
    fun displayBookings(jsonArray: JSONArray?) {
        // The indicator stops and the selection clears even when the array is null; a null array
        // leaves the current items untouched.
        layoutBookings!!.isRefreshing = false
        bookingAdapter!!.clearSelections()
        if (jsonArray == null) {
            return
        }
        Debug.d(TAG, "jsonObject $jsonArray")
        // Rebuilds from scratch; a bad element stops the loop, and the bookings added before it
        // are kept.
        bookingAdapter!!.clearAllItems()
        try {
            val booking_count = jsonArray.length()
            for (i in 0 until booking_count) {
                val booking = Booking(jsonArray.getJSONObject(i).toString())
                bookingAdapter!!.addItem(booking)
            }
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
        }
        val item_count: Int = bookingAdapter!!.itemCount

        // Set visibility when the list is empty
        if (item_count == 0) {
            layoutBookings!!.visibility = View.GONE
            layoutNoBookings.visibility = View.VISIBLE
        } else {
            layoutBookings!!.visibility = View.VISIBLE
            layoutNoBookings.visibility = View.GONE
        }
        bookingAdapter!!.notifyDataSetChanged()
        // The saved scroll position is applied after the new data is set, then dropped so it is
        // used only once.
        if (hmRecyclerViewState["bookingsList"] != null) {
            val recyclerViewState = hmRecyclerViewState["bookingsList"]
            recyclerView.layoutManager!!.onRestoreInstanceState(recyclerViewState)
            hmRecyclerViewState.remove("bookingsList")
        }
    }

    companion object {
        /**
         * Tabbed reservation and reservation card : list view
         */
        val MODE_BOOKINGS_LIST = 0

        /**
         * Tabbed reservation and reservation card : table detail view
         */
        val MODE_LOCATION_LIST = 1
        /**
         * Filter values accepted by setFilterType: FILTER_DATE (one day) and FILTER_LAST (most
         * recent).
         */
        val FILTER_DATE = 0
        val FILTER_LAST = 1
        /**
         * Stores the mode under "mode" in the arguments that onViewCreated reads with
         * requireArguments.
         */
        fun instance(mode: Int): SelectAcceptedBookingsFragment {
            val arguments = Bundle()
            arguments.putInt("mode", mode)
            val fragment = SelectAcceptedBookingsFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
