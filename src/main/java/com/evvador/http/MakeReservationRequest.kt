/*
 * Sends one booking to the reservation API and reports the outcome through
 * CallbackMakeReservation. launch passes doInBackground and onPostExecute to
 * Observable.fromCallable, with a third lambda for a Throwable. doInBackground maps Booking fields
 * into a JSON body and posts it. onPostExecute reads the server's "code" to choose between
 * onSuccess and onError. Each failure carries a code and a message, and -99 is used where there is
 * no server code.
 */
package com.evvador.http

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.bookings.Booking
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class MakeReservationRequest(private val ctx : Context,
                             val booking: Booking,
                             val callback: Companion.CallbackMakeReservation) {
    companion object {
        interface CallbackMakeReservation {
            fun onSuccess()
            fun onError(code : Int, message : String)
        }
    }

    private val TAG = "MakeReservation"

    fun launch(){
        Observable.fromCallable(
            { doInBackground() },
            { result -> onPostExecute(result) }
        ) { throwable ->
            Debug.e(TAG, "Throwable ${throwable.printStackTrace()}")
            Toast.makeText(
                ctx,
                ctx.resources.getString(R.string.error_internet_ok),
                Toast.LENGTH_LONG
            ).show()
            // -99 marks a local failure rather than a server code, such as no response from the
            // server. The same value is used below when the response comes back empty.
            callback.onError(-99, ctx.resources.getString(R.string.error_internet_ok))
        }
    }

    private fun doInBackground(): JSONObject? {
        val httpConnection = MyHttpConnection(ctx, 60)

        val response = JSONObject()

        val parameters = JSONObject()
        // The body uses the server's key names, not the Booking field names: serviceID goes out as
        // offerId, n_people as quantity and comment as notes.
        parameters.put("offerId", booking.serviceID)
        parameters.put("startDate", booking.hourExecutionWithDate)
        parameters.put("endDate", booking.hourTerminatedWithDate)
        parameters.put("quantity", booking.n_people)
        parameters.put("notes", booking.comment)
        parameters.put("id_client", booking.client.id)


            Debug.d(TAG, "startDate = ${booking.hourExecutionWithDate}")
            Debug.d(TAG, "endDate = ${booking.hourTerminatedWithDate}")

        // A positive booking id is appended to the path, so id 42 posts to /reservation/make/42.
        // An id of 0 or below posts to /reservation/make without one.
        val result = if(booking.id > 0) {
            httpConnection.apiFulleApps(
                ctx, "POST", "/reservation/make/" + booking.id,
                parameters
            )
        } else {
            httpConnection.apiFulleApps(
                ctx, "POST", "/reservation/make",
                parameters
            )
        }

            Debug.d(TAG, "response = $result")

        return result
    }

    private fun onPostExecute(result: JSONObject?) {
        // A response whose "code" is above 0 is a success; a refusal gives onError with the
        // server's code and message, a response without a code onError(-99, its message). An
        // empty object gives onError(-99, "").
        if (result != null && result.length() > 0) {
            try {
                Debug.e(TAG, "$result")
                // A code that is present but not numeric throws here and lands in the catch, where
                // optInt falls back to -99.
                if (result.getInt("code") > 0) callback.onSuccess()
                else callback.onError(result.getInt("code"), result.optString("message"))
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onError(
                    result.optInt("code", -99),
                    result.optString("message")
                )
            }
        }
        else {
            callback.onError(-99, "")
        }
    }
}
