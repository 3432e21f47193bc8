/*
 * Shows a dialog for finding a hotel booking under one property-management setting and linking it
 * to a client. onViewCreated builds one text or dropdown filter per configured field, wires the
 * buttons and runs a first search. Later searches come from typing (debounced by a Timer), from
 * dropdown picks or from an NFC card read. Each search sends its parameters to getPmsBookings and
 * hands the JSON reply to onApiResult, which refills the bookings list that the adapter shares.
 * Confirming posts the selected booking to postPmsAssociateClient, stores the returned client,
 * sets the booking on noteTicket, then closes and reports through the callback, so noteTicket must
 * be set before the user confirms.
 */
package com.galvivan.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.databinding.SelectCustomerHotelloDialogBinding
import com.evvador.datas.NoteTicket
import com.evvador.datas.clients.Client
import com.evvador.dialogs.MyDialogFragment
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.tools.nfc.NfcCallback
import com.evvador.tools.nfc.NfcManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.galvivan.PmsBooking
import com.galvivan.PmsConfigurationSelectValue
import com.galvivan.PmsSetting
import com.galvivan.PmsSettingFilter
import com.galvivan.adapter.HotelBookingRecyclerAdapter
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class SelectHotelBookingDialog() : MyDialogFragment() {

    /**
     * The system rebuilds the dialog with the no-argument constructor, without the caller's
     * setting, callback and note: it then closes (see onViewCreated).
     */
    constructor(pmsSetting: PmsSetting, callback: CallbackSelectCustomerHotelloDialog) : this() {
        this.pmsSetting = pmsSetting
        this.callback = callback
    }

    lateinit var pmsSetting: PmsSetting
    lateinit var callback: CallbackSelectCustomerHotelloDialog

    companion object {
        /**
         * Only the layout id and gravity go into the arguments bundle; pmsSetting and callback
         * live in plain fields, so a recreated instance comes back without them.
         */
        fun newInstance(pmsSetting: PmsSetting, callback: CallbackSelectCustomerHotelloDialog): SelectHotelBookingDialog {
            val dialog = SelectHotelBookingDialog(pmsSetting, callback)
            val args = Bundle()
            args.putInt("layout", R.layout.select_customer_hotello_dialog)
            args.putInt("gravity", Gravity.TOP)
            dialog.arguments = args
            return dialog
        }

        /**
         * In this class it is called only with a non-null client, parsed from a successful
         * association reply, after the dialog has been dismissed.
         */
        interface CallbackSelectCustomerHotelloDialog {
            fun onPMSCustomerAssociated(client: Client?)
        }
    }

    private val TAG = "SelectHotelBookingDialog"
    lateinit var binding: SelectCustomerHotelloDialogBinding

    /**
     * This is the same list instance the adapter receives in onViewCreated; onApiResult clears and
     * refills it in place, so it must not be reassigned once the adapter exists.
     */
    private lateinit var bookings: ArrayList<PmsBooking>
    private lateinit var hotelBookingRecyclerAdapter: HotelBookingRecyclerAdapter

    private lateinit var listClientContainer: RecyclerView
    private lateinit var linearLayoutFilters: LinearLayout

    /**
     * Holds one view per field whose action is search or select, in configuration order; each
     * view's tag holds its PmsSettingFilter, which getFiltersFields casts back.
     */
    private val listFiltersFields = ArrayList<TextInputLayout>()
    /**
     * The caller sets this before confirming: createClient dereferences it with !! and writes the
     * chosen booking into it.
     */
    var noteTicket: NoteTicket? = null

    /**
     * Holds the pending debounce task; each keystroke replaces it and onDestroyView cancels it.
     */
    private var searchTextTimer: Timer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system, it has no callback nor note to associate a booking with: it
        // closes as the cancel button does.
        if (!::callback.isInitialized) {
            dismiss()
            return
        }

        setTitle(pmsSetting.name)
        setSubTitle(R.string.search_hotel_booking)

        setCancelable(true)

        // The search methods set the binding variables request, noData and errorData to show
        // loading and empty-result states.
        binding = DataBindingUtil.bind(mainView.findViewById(R.id.bindingContainerView))!!

        bookings = ArrayList()
        // The adapter reads the bookings list directly, so later changes to that list only appear
        // after notifyDataSetChanged.
        hotelBookingRecyclerAdapter = HotelBookingRecyclerAdapter(requireActivity(), bookings)

        listClientContainer = view.findViewById(R.id.list_client)
        negativeButton = view.findViewById(R.id.negative)
        positiveButton = view.findViewById(R.id.positive)
        linearLayoutFilters = view.findViewById(R.id.linear_layout_filters)

        loadFilterFields()

        listClientContainer.layoutManager = LinearLayoutManager(requireContext())
        listClientContainer.adapter = hotelBookingRecyclerAdapter

        // The NFC button appears only when the setting enables NFC and the device reports NFC as
        // available.
        if (pmsSetting.handleNFC && NfcManager.isNFCAvailable(context)) {
            setNeutralVisibility(View.VISIBLE)
            setNeutralButton(R.string.nfc_title_dialog)
            setNeutralListener { onNfcButton() }
        } else {
            setNeutralVisibility(View.GONE)
        }

        setNegativeVisibility(View.VISIBLE)
        setNegativeButton(R.string.action_cancel)
        setNegativeListener { dismiss() }

        setPositiveVisibility(View.VISIBLE)
        setPositiveButton(R.string.valid)
        setPositiveListener {

            // With no row selected, the button does nothing and the dialog stays open.
            hotelBookingRecyclerAdapter.selected?.let {
                createClient(it)
            }

        }

        // ADJUST_RESIZE shrinks the window while the keyboard is open, so the list and buttons
        // stay reachable.
        requireDialog().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // This first search uses the default dropdown values set in loadFilterFields and empty
        // text fields.
        refreshHotelBookings()
    }

    /**
     * Fields whose action is neither search nor select get no view. A type other than string or
     * integer keeps the layout's own input type. Views are collected first and added to the
     * container after the loop.
     */
    private fun loadFilterFields() {
        if (pmsSetting.fields.isNotEmpty()) {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var linearLayoutFilter: LinearLayout? = null

            for (i in 0 until (pmsSetting.fields.size)) {
                val filter = pmsSetting.fields[i]

                if (filter.action=="search") {
                    linearLayoutFilter= inflater.inflate(R.layout.partial_pms_edittext_view, linearLayoutFilters, false) as TextInputLayout
                    linearLayoutFilter.tag= filter
                    if (filter.type=="string") {
                        linearLayoutFilter.editText!!.inputType = InputType.TYPE_CLASS_TEXT
                    } else if(filter.type=="integer") {
                        linearLayoutFilter.editText!!.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                    linearLayoutFilter.hint = pmsSetting.fields[i].title

                    // Every text change calls onInputChange, so each keystroke restarts the
                    // debounce.
                    linearLayoutFilter.editText!!.addTextChangedListener(object: TextWatcher {
                        override fun afterTextChanged(text: Editable?) {
                        }

                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                            onInputChange()
                        }
                    })

                    listFiltersFields.add(linearLayoutFilter)
                } else if(filter.action=="select") {
                    linearLayoutFilter = inflater.inflate(R.layout.partial_pms_spinner_view, linearLayoutFilters, false) as TextInputLayout
                    linearLayoutFilter.tag= filter
                    val pmsSettingFilterValueAdapter = ArrayAdapter<PmsConfigurationSelectValue>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, filter.values)
                    (linearLayoutFilter.editText as? MaterialAutoCompleteTextView)?.setAdapter(pmsSettingFilterValueAdapter)
                    (linearLayoutFilter.editText as? MaterialAutoCompleteTextView)?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        refreshHotelBookings()
                    }

                    // Only the first value marked default is shown. Passing false to setText keeps
                    // the dropdown from filtering or opening, and setting the text this way fires
                    // no item click, so it triggers no extra search.
                    for (x in 0 until filter.values.size) {
                        if (filter.values[x].isDefault) {
                            (linearLayoutFilter.editText as? MaterialAutoCompleteTextView)?.setText(filter.values[x].toString(), false)
                            break
                        }
                    }

                    listFiltersFields.add(linearLayoutFilter)
                }
            }

            for (linearLayoutFilter in listFiltersFields) {
                linearLayoutFilters.addView(linearLayoutFilter)
            }

        }
    }

    /**
     * The card's text is used as a client reference. onFailed posts its toast through
     * runOnUiThread, so the toast is shown on the UI thread whichever thread calls it.
     */
    private fun onNfcButton() {
        val callback = object : NfcCallback {
            override fun onSuccess(cardRead: String) {
                searchByClientReference(cardRead)
            }
            override fun onFailed() {
                requireActivity().runOnUiThread {
                    Toast.makeText(requireActivity().applicationContext, requireActivity().resources.getString(R.string.nfc_error_card), Toast.LENGTH_SHORT).show()
                }
            }
        }
        NfcManager.execute(requireActivity() as AppCompatActivity, callback)
    }

    /**
     * The progress dialog stays up until either callback runs. A reply with code above zero counts
     * as success: the "object" payload becomes a Client, which is inserted into the local database
     * before the dialog closes and the callback fires. A reply with code zero or below only closes
     * the progress dialog, with no message.
     */
    private fun createClient(pmsBooking: PmsBooking) {
        Debug.d(TAG, "createClient() is called")
        val progressDialog = ProgressDialog(requireActivity(), getString(R.string.is_handling))
        progressDialog.show()
        object : ApiFulleAppsAsyncTask(requireContext()) {
            override fun onSuccess(result: JSONObject?) {
                progressDialog.dismiss()
                result?.let {
                    Debug.d("ApiFulleAppsAsyncTask", "result = $result")
                    val code = it.getInt("code")
                    if (code > 0) {
                        noteTicket!!.pmsBooking = pmsBooking
                        val client = Client(it.getJSONObject("object"))
                        MyApplication.getInstance().database.clientHelper.insert(client)
                        dismiss()
                        callback.onPMSCustomerAssociated(client)
                    }
                } ?: run {
                    Toast.makeText(requireContext().applicationContext, requireContext().getString(R.string.error_retry), Toast.LENGTH_SHORT).show()
                }
            }
            override fun onError() {
                Debug.d("ApiFulleAppsAsyncTask", "onError")
                progressDialog.dismiss()
                Toast.makeText(requireContext().applicationContext, requireContext().getString(R.string.error_retry), Toast.LENGTH_SHORT).show()
            }
        }.executeRoutine(ApiFulleApps(requireContext()).postPmsAssociateClient(pmsSetting.id, pmsBooking.idBooking, pmsBooking.toJSON()!!), null)
    }

    /**
     * An empty card read is ignored. This search sends only client_reference and skips the filter
     * fields. It passes true to onApiResult, so the first booking found is preselected.
     */
    private fun searchByClientReference(reference: String) {
        if (reference.isEmpty()) {
            return
        }
        Debug.d(TAG, "searchByClientReference() is called = $reference")

        binding.request = true

        val postParams = JSONObject()
        postParams.put("client_reference", reference)
        object : ApiFulleAppsAsyncTask(requireContext()) {
            override fun onSuccess(result: JSONObject?) {
                onApiResult(result, true)
            }
            override fun onError() {
                // On error only the loading flag is cleared; the list keeps its previous bookings.
                binding.request = false
            }
        }.executeRoutine(ApiFulleApps(requireContext()).getPmsBookings(pmsSetting.id, postParams), null)

    }

    /**
     * Keystrokes at 0, 500 and 900 ms cancel the two earlier timers, so a single refresh runs at
     * 2400 ms. That refresh runs on the Timer's own thread, not the UI thread.
     */
    fun onInputChange() {
        Debug.d(TAG, "onInputChange() is called")

        // Refresh only once typing has paused
        searchTextTimer?.cancel()
        searchTextTimer = Timer()
        searchTextTimer?.schedule(object: TimerTask() {
            override fun run() {
                refreshHotelBookings()
            }
        }, 1500)

    }

    /**
     * Cancelling here stops a pending debounce from searching after the view is gone.
     */
    override fun onDestroyView() {
        searchTextTimer?.cancel()
        searchTextTimer = null
        super.onDestroyView()
    }

    /**
     * Sends the current filter values and passes false to onApiResult, so no booking is
     * preselected.
     */
    private fun refreshHotelBookings() {
        Debug.d(TAG, "refreshHotelBookings() is called")

        binding.request = true

        val postParams: JSONObject = getFiltersFields()
        object : ApiFulleAppsAsyncTask(requireContext()) {
            override fun onSuccess(result: JSONObject?) {
                onApiResult(result, false)
            }
            override fun onError() {
                binding.request = false
            }
        }.executeRoutine(ApiFulleApps(requireContext()).getPmsBookings(pmsSetting.id, postParams), null)

    }

    /**
     * A search field whose text is blank after trimming adds no key; for example, "  12 " is sent
     * as "12". A select field adds the id of the value whose toString matches the shown text, or
     * no key when nothing matches.
     */
    fun getFiltersFields(): JSONObject {
        val postParams = JSONObject()
        for (x in 0 until listFiltersFields.size) {
            val inputLayout = listFiltersFields[x]
            val filter = inputLayout.tag as PmsSettingFilter

            if (filter.action=="search") {
                if (inputLayout.editText!!.text.toString().trim().isNotEmpty()) {
                    Debug.d(TAG, "search = ${inputLayout.editText!!.text.toString().trim()}")
                    postParams.put(filter.name, inputLayout.editText!!.text.toString().trim())
                }
            }
            else if (filter.action=="select")
            {
                Debug.d(TAG, "select = ${inputLayout.editText!!.text}")
                for (value in filter.values) {
                    Debug.d(TAG, "value.toString = $value")
                    // The loop does not stop at a match, so if several values share the same text,
                    // the last one's id wins.
                    if (value.toString()==inputLayout.editText!!.text.toString()) {
                        postParams.put(filter.name, value.id)
                    }
                }
            }
        }
        Debug.d(TAG, "params = $postParams")
        return postParams
    }

    /**
     * A null result, or one without "list", returns with the list and every binding variable left
     * as they were.
     */
    fun onApiResult(result: JSONObject?, selectByDefault: Boolean) {
        Debug.d("ApiFulleAppsAsyncTask", "result = $result")
        result?.let {
            if(!result.has("list")) {
                return
            }
            // The list is cleared and the adapter notified before refilling, so the view never
            // shows rows from a list being rebuilt.
            bookings.clear()
            hotelBookingRecyclerAdapter.notifyDataSetChanged()

            for (x in 0 until result.getJSONArray("list").length()) {
                val data = result.getJSONArray("list").getJSONObject(x)
                // getString and getBoolean throw a JSONException if any of these required keys is
                // missing, which ends the refill partway.
                val clientName = data.getString("client_name")
                val roomNumber = data.getString("room_number")
                val roomType = data.getString("room_type")
                val rateCode = data.getString("rate_code")
                // The optional text fields become an empty string when absent or null.
                val reference = if (data.isNull("reference")) "" else data.getString("reference")
                val idBooking = data.getString("id")
                // A null credit becomes PmsBooking.UNLIMITED_TRANSFER; otherwise the string is
                // parsed, so "12.5" gives 12.5f and non-numeric text throws NumberFormatException.
                val credit = if (data.isNull("credit")) PmsBooking.UNLIMITED_TRANSFER else data.getString("credit").toFloat()
                val id2 = data.getString("id2")
                val enable = data.getBoolean("enable_transfer")
                val check_credit = data.getBoolean("check_credit")

                // The PMS id and type come from this dialog's setting, not from the reply.
                val pmsId = pmsSetting.id
                val pmsType = pmsSetting.type

                val display1= if (data.isNull("display_1")) "" else data.getString("display_1")
                val display2= if (data.isNull("display_2")) "" else data.getString("display_2")
                val display3= if (data.isNull("display_3")) "" else data.getString("display_3")
                val display4= if (data.isNull("display_4")) "" else data.getString("display_4")
                val display5= if (data.isNull("display_5")) "" else data.getString("display_5")
                val display6= if (data.isNull("display_6")) "" else data.getString("display_6")

                bookings.add(PmsBooking(0, pmsId, pmsType, clientName, roomType, rateCode, roomNumber, credit, idBooking, id2, enable, check_credit, reference, display1, display2, display3, display4, display5, display6))
            }

            binding.request = false

            // An empty list sets noData and shows the no_data text instead of rows.
            if (bookings.isEmpty()) {
                binding.noData = true
                binding.errorData = getString(R.string.no_data)
            } else {
                Debug.d("ApiFulleAppsAsyncTask", "bookings = ${bookings.size}")
                binding.noData = false
                binding.errorData = ""

                // Only the NFC search asks for this, so a single card read can be confirmed
                // straight away.
                if (selectByDefault && bookings.size>0) {
                    hotelBookingRecyclerAdapter.selectItem(bookings[0])
                }

                hotelBookingRecyclerAdapter.notifyDataSetChanged()
            }

        }
    }
}
