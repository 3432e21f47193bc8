/*
 * Lists a client's bookings from one year before now to one year after it. onCreateView connects
 * the RecyclerView to an adapter that starts empty, reads the client id from the "CLIENT" argument
 * and calls getBookings. getBookings builds the request JSON and starts the request only when an
 * activity is attached. postGetBookings takes the response JSON or null, rebuilds the adapter's
 * items from its "list" array, and switches to the no-item layout with a message when there is
 * nothing to show. It changes views, so it must run on the main thread after onCreateView.
 */
package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evvador.R
import com.evvador.adapter.EditClientBookingAdapter
import com.evvador.datas.bookings.Booking
import com.evvador.dialogs.AlertView
import com.evvador.http.api.ApiFulleApps
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

class EditClientBookingFragment : Fragment() {

    private val TAG = "EditClientBookingFragment"

    private var ctx: Activity? = null
    private lateinit var bookingAdapter: EditClientBookingAdapter
    private lateinit var noItemLayout: LinearLayout
    private lateinit var recyclerView : RecyclerView
    private lateinit var noItemLayoutText : TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout



    private var idClient: Long? = 0L


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view  = inflater.inflate(R.layout.fragment_edit_client_bookings, container, false)

        ctx = this@EditClientBookingFragment.activity

        recyclerView = view.findViewById(R.id.bookingsRecyclerView)
        noItemLayout = view.findViewById(R.id.noItemLayout)
        swipeRefreshLayout = view.findViewById(R.id.swipe_container)
        noItemLayoutText = view.findViewById(R.id.noItemLayoutText)

        bookingAdapter = EditClientBookingAdapter(ctx!!, arrayListOf<Booking>())
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        recyclerView.adapter = bookingAdapter


        // idClient is null when the fragment has no arguments, and Bundle.getLong gives 0 when the
        // "CLIENT" key is missing.
        idClient = this.arguments?.getLong("CLIENT")

        getBookings()

        return view
    }





    private fun getBookings() {
        val jsonObject = JSONObject()
        try{
            jsonObject.put("id_client", idClient)
            val calendar = Calendar.getInstance()
            val dateDuJour = Tools.secondsToString(calendar.timeInMillis, "yyyy-MM-dd")

            // The calendar moves forward one year for the end of the range, then back twice. It
            // ends up one year before now, which is the start of the range.
            calendar.add(Calendar.YEAR, 1)
            val lastDay = calendar.timeInMillis


            calendar.add(Calendar.YEAR, -1)

            calendar.add(Calendar.YEAR, -1)

            val firstDay = calendar.timeInMillis

            val to = Tools.secondsToString(lastDay, "yyyy-MM-dd")
            Debug.e(TAG, to)

            val from = Tools.secondsToString(firstDay, "yyyy-MM-dd")
            Debug.e(TAG, from)


            jsonObject.put("from_date", from)
            jsonObject.put("to_date", to)


        }catch (e: JSONException){
            // The request is still sent, carrying whatever fields were put before the exception.
            Debug.e(TAG, "JSONException " + e.message)
        }

        // With no attached activity, no request is made and the list stays empty.
        if (ctx != null) {
            EditClientBookingFragmentGetBookings1(this, ctx!!).executeRoutine(ApiFulleApps(ctx!!).getBookings(jsonObject), null)
        }





    }






    internal fun postGetBookings(jsonObject: JSONObject?) {
        swipeRefreshLayout.isRefreshing = false

        if (jsonObject != null) {

            try {
                Debug.d(TAG, "jsonObject $jsonObject")

                val bookingList = mutableListOf<Booking>()
                // A failing item stops the loop but keeps the bookings parsed before it: if item 2
                // of 5 fails, items 0 and 1 are shown. A missing "list" gives an empty list.
                try {
                    val bookingCount = jsonObject.getJSONArray("list").length()
                    repeat(bookingCount) { i ->
                        val string = jsonObject.getJSONArray("list").getJSONObject(i).toString()
                        bookingList.add(Booking(string))
                    }

                }catch (e: JSONException){
                    Debug.e(TAG, "JSONException " + e.message)
                }

                // The adapter's own list is cleared and refilled, so earlier results are replaced
                // rather than added to.
                bookingAdapter.getItems().clear()
                bookingAdapter.notifyDataSetChanged()

                bookingAdapter.getItems().addAll(bookingList)
                bookingAdapter.notifyDataSetChanged()

                // A non-empty result leaves the visibility of recyclerView and noItemLayout as it
                // was.
                if (bookingAdapter.getItems().size == 0) {
                    noItemLayoutText.setText(R.string.empty_period)
                    recyclerView.visibility = View.GONE
                    noItemLayout.visibility = View.VISIBLE
                }

            } catch (e: JSONException) {
                AlertView.showError(R.string.error_retry, ctx)
            }
        } else {
            // A null response shows the error_internet_ok text instead of empty_period.
            noItemLayoutText.setText(R.string.error_internet_ok)
            recyclerView.visibility = View.GONE
            noItemLayout.visibility = View.VISIBLE

        }


    }


}
