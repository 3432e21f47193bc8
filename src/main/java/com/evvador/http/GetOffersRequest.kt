/*
 * Loads every offer from the reservation API and delivers it as a list of Offer objects through
 * CallbackGetOffers. launchRequest passes doInBackground and onPostExecute to
 * Observable.fromCallable, with a third lambda that shows a toast and calls onError on a
 * Throwable. Unlike the availability request, an empty "list" here still reaches onSuccess, as an
 * empty list.
 */
package com.evvador.http

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.Offer
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class GetOffersRequest (private val ctx : Context,
                        private val callbackGetOffers: Companion.CallbackGetOffers)  {
    companion object {
        interface CallbackGetOffers {
            fun onSuccess (listService : List<Offer>)
            fun onError()
        }
    }

    private val TAG = "GetOffers"

    fun launchRequest(){
        Observable.fromCallable(
            { doInBackground() },
            { result -> onPostExecute(result) }
        ) { throwable ->
            Debug.e("GetSuppliersTask", "Throwable " + throwable.message)
            Toast.makeText(
                ctx,
                ctx.resources.getString(R.string.error_internet_ok),
                Toast.LENGTH_LONG
            ).show()
            callbackGetOffers.onError()
        }
    }

    private fun doInBackground(): JSONObject? {
        val httpConnection = MyHttpConnection(ctx, 60)

        val parameters = JSONObject()

        val response = httpConnection.apiFulleApps(
            ctx, "GET", "/reservation/offer",
            parameters
        )
        if (response != null) {
            Debug.d(TAG, "response = $response")
            return response
        }
        return null
    }

    private fun onPostExecute(result: JSONObject?) {
        if (result != null) {
            try {
                Debug.d(TAG, "$result")
                val listJson = result.getJSONArray("list")
                val list = ArrayList<Offer>()
                // A response without a "list" array throws JSONException and goes to onError
                // rather than onSuccess.
                val count = listJson.length()

                for (i in 0 until count) {
                    val objectJson: JSONObject = listJson.getJSONObject(i)

                    // dayOfWeek needs at least seven entries, each a boolean or a "true"/"false"
                    // string. A shorter array or any other value throws JSONException and fails
                    // the whole request. Entries past index 6 are ignored. The inner loop's i
                    // shadows the outer index.
                    val dayOfWeek = Array(7) { false }
                    for(i in 0 until 7) {
                        dayOfWeek[i] = objectJson.getJSONArray("dayOfWeek").getBoolean(i)
                    }

                    // id, title, startTime and endTime are read as they stand, and a missing one
                    // throws JSONException.
                    val offer = Offer(
                        objectJson.getInt("id"),
                        objectJson.getString("title"),
                        dayOfWeek,
                        objectJson.getString("startTime"),
                        objectJson.getString("endTime")
                    )

                    list.add(offer)
                }

                callbackGetOffers.onSuccess(list.toList())
            } catch (e: JSONException) {
                e.printStackTrace()
                callbackGetOffers.onError()
            }

        }
        else{
            callbackGetOffers.onError()
        }
    }
}
