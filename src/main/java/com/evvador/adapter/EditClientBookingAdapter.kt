/*
 * Shows one card per booking, reading each booking's fields as JSON and uppercasing them into the
 * views cached by ViewHolder. Two InfoNote labels are loaded from the local database when the
 * adapter is built and reused on every bind: one names the people count and one names the table.
 * For bookings at the finished level, the bind also looks up a shared note to add a table number
 * or note to the people line. A missing JSON key ends the bind early and is only logged.
 */
package com.evvador.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.InfoNote
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.bookings.Booking
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class EditClientBookingAdapter(
    private val context: Activity,
    private val items: ArrayList<Booking>
) : RecyclerView.Adapter<EditClientBookingAdapter.ViewHolder>() {
    private val TAG = "EditClientBookingAdapter"

    /**
     * Label added after the people count. It is looked up once by the merchant's people attribute
     * ID, and is null when no note matches, in which case the bare number is shown.
     */
    private val peopleInfoNote: InfoNote? =
        MyApplication.getInstance().database.infoNoteHelper.getInByID(
            MerchantAccount.instance.ID_PeopleAttribute
        )
    /**
     * Table label, looked up once by the merchant's table attribute ID; when null, the shared-note
     * step for finished bookings is skipped.
     */
    private val tableInfoNote: InfoNote? =
        MyApplication.getInstance().database.infoNoteHelper.getInByID(
            MerchantAccount.instance.ID_TableAttribute
        )

    /**
     * Holds the views found once in adapter_booking, so binding does not search the layout again
     * for each row.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView
        ) {
        var view: View = itemView
        var booking_item: LinearLayout = itemView.findViewById(R.id.booking_item)
        var linearLayoutChecked: LinearLayout = itemView.findViewById(R.id.LinearLayoutChecked)
        var booking_reference: TextView = itemView.findViewById(R.id.booking_reference)
        var booking_hour: TextView = itemView.findViewById(R.id.booking_hour)
        var booking_people: TextView = itemView.findViewById(R.id.booking_people)
        var booking_level: TextView = itemView.findViewById(R.id.booking_level)
        var booking_client: TextView = itemView.findViewById(R.id.booking_client)
        var booking_client_phone: TextView = itemView.findViewById(R.id.booking_client_phone)
        var booking_comment: TextView = itemView.findViewById(R.id.booking_comment)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_booking, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        try {
            // The cast requires each Booking to be usable as a JSONObject, since every field below
            // is read with JSON getters.
            val booking = items[viewHolder.adapterPosition] as JSONObject

            // Holders are recycled, so the background and the checked marker are reset on every
            // bind instead of being kept from another row.
            viewHolder.booking_item.setBackgroundColor(context.resources.getColor(R.color.white))
            viewHolder.linearLayoutChecked.visibility = View.GONE

            val reference = "#" + booking.getString("reference")
            val comment = booking.getString("comment")
            var people = booking.getString("n_people")
            if (peopleInfoNote != null) {
                people = people + " " + peopleInfoNote.name
            }
            val hour = booking.getString("hour_execution")
            val client = booking.getJSONObject("client").getString("fullname")
            val service = booking.getJSONObject("booking_service").getString("name")
            val bookingID = booking.getLong("id")
            val levelID = booking.getJSONObject("booking_level").getInt("id")
            val level = booking.getJSONObject("booking_level").getString("name")
            val color = booking.getJSONObject("booking_level").getString("color")

            viewHolder.booking_reference.text = reference.uppercase()

            // Builds on the people text. For example, "4" with a people label "pers" and a shared
            // note with nTable 3 under the table label "Table" gives "4 pers Table 3". With nTable
            // 0 or less, the note text is appended instead.
            if (levelID == Booking.FINISHED && tableInfoNote != null) {
                val sharedNote =
                    MyApplication.getInstance().database.sharedNoteHelper.getByIdBooking(bookingID)
                if (sharedNote != null) {
                    people += if (sharedNote.nTable > 0) {
                        " " + tableInfoNote.name + " " + sharedNote.nTable
                    } else {
                        " " + sharedNote.getrNote()
                    }
                }
            }

            // When parsing fails or returns null, the raw date_execution string is kept and only
            // uppercased; the exception is logged, not rethrown.
            var date = booking.getString("date_execution")
            try {
                val sdf = SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault())
                val convertedCurrentDate = sdf.parse(date)
                if (convertedCurrentDate != null) {
                    date = Tools.secondsToString(
                        convertedCurrentDate.time,
                        Tools.STRING_DATE_PATTERN
                    ).uppercase()
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }

            // The result looks like "DATE HOUR / SERVICE", all in upper case.
            viewHolder.booking_hour.text = "${date.uppercase()} ${
                String.format(
                    "%s",
                    hour
                ).uppercase()
            } / ${service.uppercase()}"
            viewHolder.booking_people.text = people.uppercase()
            viewHolder.booking_level.text = level.uppercase()
            viewHolder.booking_client.text = client.uppercase()

            // Only non-empty numbers are joined with " / ", so "0611" and "0622" show as "0611 /
            // 0622". When both are empty, the phone line is hidden.
            val phones = ArrayList<String>()
            val phone_1 = booking.getJSONObject("client").getString("phone")
            if (!TextUtils.isEmpty(phone_1)) {
                phones.add(booking.getJSONObject("client").getString("phone"))
            }
            val phone_2 = booking.getJSONObject("client").getString("phone_2")
            if (!TextUtils.isEmpty(phone_2)) {
                phones.add(booking.getJSONObject("client").getString("phone_2"))
            }
            if (phones.isEmpty()) {
                viewHolder.booking_client_phone.visibility = View.GONE
            } else {
                viewHolder.booking_client_phone.text = Tools.implode(" / ", phones)
                viewHolder.booking_client_phone.visibility = View.VISIBLE
            }

            // Tints the rounded badge with the level's colour string and sets white text on it.
            val roundedCorner =
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.round_corner,
                    null
                )
            roundedCorner?.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
            viewHolder.booking_level.background = roundedCorner
            viewHolder.booking_level.setTextColor(Color.WHITE)

            // An empty comment hides the view, so a recycled holder does not show another
            // booking's comment.
            if (!comment.isEmpty()) {
                viewHolder.booking_comment.text = comment.uppercase()
                viewHolder.booking_comment.visibility = View.VISIBLE
            } else {
                viewHolder.booking_comment.visibility = View.GONE
            }
        } catch (e: JSONException) {
            // Views set before the missing key keep their new values. The remaining views keep
            // whatever the holder showed for its previous booking.
            Debug.e(TAG, "JSONException " + e.message)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the same list the adapter reads, not a copy.
     */
    fun getItems() : ArrayList<Booking> {
        return items
    }
}
