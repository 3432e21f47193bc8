/*
 * Drives a form for creating or editing one booking: pick a day, an offer and a time slot, a party
 * size and comments, then choose a client and submit. Setup runs onCreateView, then onViewCreated,
 * which calls init; init fixes the chosen day, and getServicesForToday turns it into a one-day
 * dateFrom/dateTo window that getOffers and getOffersAvailability read afterwards. getOffers fills
 * the offer spinner from the server, filtered by weekday and, for the current day, by closing
 * hour; picking a real offer loads its slots into the second spinner. The booking field sets the
 * mode: while it is null, tapping add client only builds a local Booking once a client is chosen,
 * and once it is set the next tap copies the form into it and sends MakeReservationRequest. Casts
 * to DragActivity, BookingActivity or a parent dialog are each wrapped in a try, so the form runs
 * under different hosts.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.activities.BookingActivity
import com.evvador.activities.DragActivity
import com.evvador.databinding.CreateBookingFragmentBinding
import com.evvador.datas.Offer
import com.evvador.datas.OfferAvailability
import com.evvador.datas.bookings.Booking
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ChooseClientDialog
import com.evvador.dialogs.CreateBookingDialog
import com.evvador.dialogs.MyAlertDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.GetOfferAvailabilityRequest
import com.evvador.http.GetOffersRequest
import com.evvador.http.MakeReservationRequest
import com.evvador.interfaces.BookingHandlerInterface
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.apache.commons.lang3.StringUtils

class CreateBookingFragment : Fragment() {
    private val TAG = "CreateBookingFragment"
    private lateinit var binding: CreateBookingFragmentBinding
    /**
     * Backs the offer spinner's adapter directly. After getOffers runs, index 0 holds the
     * placeholder offer with id -99, so spinner positions match list indices and position 0 means
     * no offer is chosen.
     */
    private val services: MutableList<Offer> = ArrayList()
    /**
     * Kept in the same order as the slot spinner: bookingUpdate and makeReservation index it with
     * spinnerOfferAvailability.selectedItemPosition, so it must be filled together with that
     * spinner's adapter.
     */
    private val servicesAvailability: MutableList<OfferAvailability> = ArrayList()
    /**
     * Null puts the form in create mode. A value set by the host, or one built after a client is
     * picked, makes isModifyReservation true and sends the next submit through the update branch.
     */
    var booking: Booking? = null

    private lateinit var chooseDateButton: Button
    private lateinit var spinner: Spinner
    private lateinit var spinnerOfferAvailability: Spinner
    private lateinit var quantityInputLayout: TextInputLayout
    private lateinit var commentsForBooking: TextInputLayout
    private lateinit var containerReservation: LinearLayout
    /**
     * Must be the host activity. If the cast in onViewCreated fails, the property stays
     * uninitialized and the first onDateChanged call throws UninitializedPropertyAccessException.
     */
    private lateinit var bookingHandlerInterface: BookingHandlerInterface
    private lateinit var dateChoosen: Date
    /**
     * Both strings use the "yyyy-MM-dd'T'HH:mm:ssZ" pattern and are written by
     * getServicesForToday. Because they are lateinit, reading them before the first init, as
     * getOffers and getOffersAvailability do, would throw.
     */
    private lateinit var dateTo: String
    private lateinit var dateFrom: String

    internal fun isModifyReservation(): Boolean = booking != null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Debug.d(TAG, "onCreateView() is called")
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must exist before onViewCreated calls init, which writes booking,
        // errorMessage and isModifyBooking into it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.create_booking_fragment, container, false
        )
        return binding.root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Debug.d(TAG, "onHiddenChanged() is called")
        Debug.d(TAG, "hidden = $hidden")

        // Runs when a hidden fragment is shown again. It re-applies the current booking, so one
        // assigned while hidden fills the form, and reloads the offers for the chosen day.
        if (!hidden) {
            init(booking)
            getOffers()
        }
    }

    /**
     * Resets the form for the given booking, or for a new one when it is null. The day becomes the
     * booking's execution date or the current moment, the quantity becomes its people count or 2,
     * and the day window is recomputed. Offers are not reloaded here, so callers follow it with
     * getOffers or rely on onResume.
     */
    fun init(booking: Booking?) {
        Debug.d(TAG, "init() is called")
        Debug.d(TAG, "isVisible = $isVisible")
        Debug.d(TAG, "booking is null : " + (this.booking == null))

        this.booking = booking

        if (booking != null) {
            dateChoosen = Date(booking.dateCalendarExecution.timeInMillis)
        } else {
            dateChoosen = Calendar.getInstance().time
        }

        binding.booking = this.booking
        binding.errorMessage = ""
        binding.isModifyBooking = isModifyReservation()

        if (this.booking != null) {
            quantityInputLayout.editText!!.setText(this.booking!!.n_people.toString())
        } else {
            quantityInputLayout.editText!!.setText("2")
        }

        getServicesForToday(dateChoosen.time)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debug.d(TAG, "onViewCreated() is called")
        super.onViewCreated(view, savedInstanceState)

        chooseDateButton = view.findViewById(R.id.choose_date)
        chooseDateButton.setOnClickListener { _chooseDate(it) }

        // Returns the form to create mode first, then notifies whichever host applies. Each cast
        // sits in its own try, so a failed DragActivity cast only logs, and the dialog dismissal
        // in the next block still runs.
        view.findViewById<Button>(R.id.cancel_modify_booking).setOnClickListener {
            init(null)
            try {
                (requireActivity() as DragActivity).onCancelModifyBooking()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                (parentFragment as DialogFragment).dismiss()
                (requireActivity() as BookingActivity).updateNotifications()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // interface
        try {
            bookingHandlerInterface = requireActivity() as BookingHandlerInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

        // vues
        containerReservation = view.findViewById(R.id.container_reservation)
        spinnerOfferAvailability = view.findViewById(R.id.offer_availability)
        spinner = view.findViewById(R.id.spinnerBookings)
        quantityInputLayout = view.findViewById(R.id.quantity)
        commentsForBooking = view.findViewById(R.id.comments)
        // While the comments field has focus, the parent is told not to intercept touches, so
        // dragging scrolls the text rather than the surrounding layout. Returning false lets the
        // field still handle the touch itself.
        commentsForBooking.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (commentsForBooking.hasFocus()) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        // A scroll action hands interception back to the parent and consumes the
                        // event.
                        MotionEvent.ACTION_SCROLL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })

        // Only a booking set before the view exists has its comment copied here; init never
        // touches the comments field.
        if (isModifyReservation()) {
            commentsForBooking.editText!!.setText(booking!!.comment)
        }

        // Both phases of a booking go through this button: the first tap picks the client, and a
        // later tap submits (see makeReservation).
        view.findViewById<Button>(R.id.add_client).setOnClickListener(this::onClickAddClient)
        quantityInputLayout.setErrorIconDrawable(
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.ic_action_client
            )
        )

        // Runs last because init writes to quantityInputLayout and chooseDateButton, which are
        // only found above.
        init(booking)
    }

    private fun checkQuantity(): Boolean {
        // The check passes when the field is non-empty, and then clears an error shown earlier.
        if (quantityInputLayout.editText!!.text.toString().isNotEmpty()) {
            quantityInputLayout.isErrorEnabled = false
            return true
        }
        quantityInputLayout.isErrorEnabled = true
        // For an empty field, an alert asks for the party size. Its callback checks the field
        // again and starts makeReservation only if it has been filled by then.
        MyAlertDialog(
            R.string.booking,
            R.string.booking_ask_quantity_person,
            requireContext()
        ) { if (quantityInputLayout.editText!!.text.toString().isNotEmpty()) this@CreateBookingFragment.makeReservation(); null }.show()
        return false
    }

    private fun onClickAddClient(v: View) {
        if (!checkQuantity()) {
            return
        }

        makeReservation()
    }

    /**
     * Works as a two-phase submit keyed on booking. Without a booking, it captures the form, opens
     * ChooseClientDialog, and on success builds a local Booking; nothing is sent yet. With a
     * booking, it copies the form into it and sends it. Both branches return early while no slots
     * are loaded, which is also the case after the placeholder offer is selected, because that
     * selection clears servicesAvailability.
     */
    protected fun makeReservation() {
        if (!isModifyReservation()) {
            if (servicesAvailability.size == 0) {
                Debug.d(TAG, "this.servicesAvailability.size == 0")
                return
            }
            // The quantity, slot and offer are captured before the dialog opens. Later spinner
            // changes do not reach the Booking built in onSuccess; they are picked up only by
            // bookingUpdate on the next tap.
            val quantity = quantityInputLayout.editText!!.text.toString().toInt()
            val offerAvailability = servicesAvailability[spinnerOfferAvailability.selectedItemPosition]
            val service = services[spinner.selectedItemPosition]

            val ad = ChooseClientDialog(object : ChooseClientDialog.Companion.CallbackDialogMakeReservation {
                override fun onSuccess(client: Client) {
                    try {
                        // booking is checked again because the dialog answers later. An existing
                        // booking with a positive id only gets the new client; otherwise a new one
                        // is created.
                        if (this@CreateBookingFragment.booking != null && this@CreateBookingFragment.booking!!.id > 0) {
                            this@CreateBookingFragment.booking!!.setClient(client)
                            bookingUpdate()
                        } else {
                            // The new booking gets id -99, which fails the id > 0 test above. Its
                            // times come from the captured slot and its offer from the captured
                            // offer; its comment stays empty until bookingUpdate copies the field.
                            this@CreateBookingFragment.booking = Booking(
                                -99,
                                client,
                                quantity,
                                "",
                                offerAvailability.startDate,
                                offerAvailability.endDate,
                                service.id
                            )
                        }

                        binding.booking = this@CreateBookingFragment.booking
                        // Switches the layout to modify mode. Since booking is now non-null, the
                        // next tap of add client takes the submit branch.
                        binding.isModifyBooking = true
                    } catch (e: ClassCastException) {
                        Debug.e(TAG, "ClassCastException " + e.message)
                    }
                }

                override fun onError() {
                }
            })
            ad.show(requireActivity().supportFragmentManager.beginTransaction(), "DialogMakeReservation")
        } else {
            if (servicesAvailability.size == 0) {
                Debug.d(TAG, "this.servicesAvailability.size == 0")
                return
            }
            // Copies the spinners, quantity and comments into booking before it is sent.
            bookingUpdate()

            val wait = ProgressDialog(requireContext(), requireContext().resources.getString(R.string.please_wait))
            wait.show()
            MakeReservationRequest(
                requireContext(),
                booking!!,
                object : MakeReservationRequest.Companion.CallbackMakeReservation {
                    override fun onSuccess() {
                        try {
                            (parentFragment as CreateBookingDialog).dismiss()
                            (requireActivity() as BookingActivity).updateNotifications()
                        } catch (e: ClassCastException) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        } catch (e: Exception) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        }

                        // A failed DragActivity cast throws before init(null), so the form is
                        // reset to create mode only under that host.
                        try {
                            (requireActivity() as DragActivity).updateBookingList()
                            this@CreateBookingFragment.init(null)
                        } catch (e: ClassCastException) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        } catch (e: Exception) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        }

                        // Runs after both blocks, since each one catches its own exceptions.
                        wait.hide()
                    }

                    override fun onError(code: Int, message: String) {
                        wait.hide()
                        try {
                            (requireActivity() as DragActivity).updateBookingList()
                        } catch (e: ClassCastException) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        } catch (e: Exception) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        }
                        // On failure the booking is dropped and the layout returns to create mode,
                        // so the next tap starts again with choosing a client.
                        try {
                            binding.booking = null
                            binding.isModifyBooking = false
                            booking = null
                            (requireActivity() as DragActivity).updateBookingList()
                        } catch (e: ClassCastException) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        } catch (e: Exception) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        }
                    }
                }).launch()
        }
    }

    /**
     * Overwrites the booking's times, party size, offer and comment from the current widgets. It
     * needs an entry in servicesAvailability at the selected slot position and quantity text that
     * parses as an Int; makeReservation checks that the list is non-empty first.
     */
    internal fun bookingUpdate() {
        if (booking == null) return

        booking!!.startTime = servicesAvailability[spinnerOfferAvailability.selectedItemPosition].startDate
        booking!!.endTime = servicesAvailability[spinnerOfferAvailability.selectedItemPosition].endDate
        booking!!.setN_people(quantityInputLayout.editText!!.text.toString().toInt())
        booking!!.offerId = services[spinner.selectedItemPosition].id

        booking!!.comment = commentsForBooking.editText!!.text.toString()
    }

    override fun onResume() {
        super.onResume()
        getOffers()
    }

    /**
     * Rebuilds the offer list as the placeholder, then the adapter and listener, then an
     * asynchronous fetch. The ArrayAdapter wraps services itself, so offers appended in onSuccess
     * appear after notifyDataSetChanged.
     */
    private fun getOffers() {
        services.clear()
        services.add(
            0, Offer(
                -99,
                requireContext().resources.getString(R.string.select_service),
                arrayOf(false, false, false, false, false, false, false),
                "00:00:00",
                "00:00:00"
            )
        )

        val serviceAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, services)
        serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = serviceAdapter
        // Each selection reports the day and the selected offer id to the host, which is -99 for
        // the placeholder. A real offer reveals the reservation container and loads its slots; the
        // placeholder empties the slot list.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                bookingHandlerInterface.onDateChanged(dateChoosen, services[spinner.selectedItemPosition].id)
                if (position != 0) {
                    containerReservation.visibility = View.VISIBLE
                    getOffersAvailability()
                } else {
                    servicesAvailability.clear()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val wait = ProgressDialog(requireContext(), requireContext().resources.getString(R.string.please_wait))
        wait.show()

        GetOffersRequest(requireContext(),
            object : GetOffersRequest.Companion.CallbackGetOffers {
                override fun onError() {
                    wait.hide()
                }

                override fun onSuccess(listService: List<Offer>) {
                    // filtre les services en fonction du jour choisi

                    val calendar = Calendar.getInstance(Locale.FRENCH)
                    // The weekday is taken from dateFrom, the start of the window, parsed with the
                    // same pattern that produced it.
                    val textTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(dateFrom)!!
                    calendar.time = textTime
                    calendar.firstDayOfWeek = Calendar.MONDAY

                    // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7 whatever
                    // firstDayOfWeek is. For example, Sunday goes 1 → 0 → 7 → 6, and Wednesday
                    // goes 4 → 3 → 2.
                    var weekDay = calendar[Calendar.DAY_OF_WEEK] - 1
                    if (weekDay == 0) weekDay = 7
                    weekDay-- // weekDay = 0 => lundi, 1 => mardi, ...

                    for (service in listService) {
                        // si le jour correspond , on peut l'afficher
                        if (service.isActivateForDay(weekDay)) {

                            // si le service est aujourd'hui, on vérifie si l'heure de fin est dans le futur
                            // sinon on ne l'affiche pas
                            if (Tools.today() == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                                    textTime
                                )
                            ) {
                                // For the current day, an offer stays only if its end hour is
                                // later than the current hour, and minutes are ignored. An offer
                                // ending at 18:30 is dropped at 18:05 because 18 > 18 fails; one
                                // ending at 19:00 is kept.
                                val now = Calendar.getInstance(Locale.FRENCH)
                                now.time = Date()
                                val date = SimpleDateFormat("HH:mm:ss", Locale.FRENCH)
                                    .parse(service.getEndTime())!!
                                val endTime = Calendar.getInstance()
                                endTime.time = date
                                if (endTime[Calendar.HOUR_OF_DAY] > now[Calendar.HOUR_OF_DAY]) {
                                    services.add(service)
                                }
                            } else {
                                services.add(service)
                            }
                        }
                    }

                    // A size of 1 means only the placeholder survived the filter.
                    if (services.size <= 1) {
                        binding.errorMessage = requireContext().resources.getString(R.string.no_offer_available)
                    } else {
                        // In modify mode, the offer whose id equals booking.serviceID is selected;
                        // when none matches, selection falls back to the placeholder at index 0.
                        if (isModifyReservation()) {
                            var offer = services[0]
                            for (serviceTmp in services) {
                                if (serviceTmp.id == booking!!.serviceID) {
                                    offer = serviceTmp
                                    break
                                }
                            }
                            spinner.setSelection(serviceAdapter.getPosition(offer))
                        } else {
                            spinner.setSelection(0)
                        }

                        serviceAdapter.notifyDataSetChanged()
                    }

                    // Reports to the host again once the list has changed, using whatever is now
                    // selected.
                    bookingHandlerInterface.onDateChanged(dateChoosen, services[spinner.selectedItemPosition].id)

                    wait.hide()
                }
            }).launchRequest()
    }

    /**
     * Loads the slots for the selected offer inside the dateFrom..dateTo window. The list is
     * cleared first, so makeReservation returns early until the response arrives.
     */
    internal fun getOffersAvailability() {
        Debug.d(TAG, "getOffersAvailability() is called")
        this.servicesAvailability.clear()

        val waitDialog = ProgressDialog(requireContext(), requireContext().resources.getString(R.string.please_wait))
        waitDialog.show()

        GetOfferAvailabilityRequest(requireContext(),
            object : GetOfferAvailabilityRequest.Companion.CallbackGetOfferAvailability {
                override fun onSuccess(listOfferAvailability: List<OfferAvailability>) {
                    Debug.d(TAG, "onSuccess() is called / listOfferAvailability = ${listOfferAvailability.size}")

                    val offerAvailabilityAdapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_spinner_item,
                        listOfferAvailability
                    )
                    // The list and the new adapter receive the same items in the same order, which
                    // keeps spinner positions and list indices aligned.
                    this@CreateBookingFragment.servicesAvailability.addAll(listOfferAvailability)
                    offerAvailabilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerOfferAvailability.adapter = offerAvailabilityAdapter

                    // In modify mode, the slot whose startDate equals
                    // booking.hourExecutionWithDate is preselected; when none matches, the first
                    // slot is used.
                    if (isModifyReservation() && servicesAvailability.isNotEmpty()) {
                        var availability = servicesAvailability[0]
                        for (availabilityTmp in servicesAvailability) {
                            if (availabilityTmp.startDate ==booking!!.hourExecutionWithDate) {
                                availability = availabilityTmp
                                break
                            }
                        }
                        spinnerOfferAvailability.setSelection(offerAvailabilityAdapter.getPosition( availability))

                    } else {
                        spinnerOfferAvailability.setSelection(0)
                    }

                    waitDialog.hide()
                }

                override fun onError() {
                    waitDialog.hide()
                }
            }, services[spinner.selectedItemPosition].id, dateFrom, dateTo
        ).launchRequest()
    }

    /**
     * Builds a window one calendar day long from the given millis. A selection at 14:30 gives
     * dateFrom at 14:30 and dateTo at 14:30 on the next day, both formatted in the default locale
     * with the zone offset. Both lists are emptied until getOffers and getOffersAvailability
     * refill them.
     */
    private fun getServicesForToday(selection: Long) {
        services.clear()
        servicesAvailability.clear()

        val date = Date()
        date.time = selection

        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, 1)

        val tomorrow = calendar.time
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        dateFrom = sdf.format(date)
        dateTo = sdf.format(tomorrow)

        chooseDateButton.text = StringUtils.capitalize(
            Tools.secondsToString(date.time, Tools.STRING_FULL_DATE_PATTERN)
        )
        spinner.visibility = View.VISIBLE
    }

    /**
     * Opens a Material date picker on dateChoosen, with DateValidatorPointForward blocking dates
     * before the current moment. Any earlier error message is cleared first.
     */
    private fun _chooseDate(v: View) {
        var datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(dateChoosen.time)
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)

        binding.errorMessage = ""

        val startDate = Calendar.getInstance().time
        val constraintsBuilder = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointForward.from(startDate.time))

        datePicker.setCalendarConstraints(constraintsBuilder.build())

        val mDatePickerDialog = datePicker.build()

        // The confirmed selection passes through Tools.dateFromUTC, and the window is recomputed
        // before getOffers runs. The order matters because getOffers filters offers on dateFrom.
        mDatePickerDialog.addOnPositiveButtonClickListener { selection ->
            dateChoosen = Date(Tools.dateFromUTC(selection).time)
            getServicesForToday(dateChoosen.time)
            getOffers()
        }

        mDatePickerDialog.show(requireActivity().supportFragmentManager, "Datepickerdialog")
    }
}
