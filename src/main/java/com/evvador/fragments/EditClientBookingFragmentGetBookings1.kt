package com.evvador.fragments

import android.content.Context
import com.evvador.http.api.ApiFulleAppsAsyncTask
import org.json.JSONObject

/**
 * Hands the client's bookings the server answers to the fragment, or null when it can't be had.
 */
class EditClientBookingFragmentGetBookings1(private val fragment: EditClientBookingFragment, ctx: Context) : ApiFulleAppsAsyncTask(ctx) {

    override fun onSuccess(result: JSONObject?) {
        fragment.postGetBookings(result)
    }

    override fun onError() {
        fragment.postGetBookings(null)
    }
}
