/*
 * Fetches availability slots for one offer between two dates and reports them through
 * CallbackGetOfferAvailability. launchRequest passes doInBackground and onPostExecute to
 * Observable.fromCallable. A third lambda handles a Throwable: it shows a toast and calls onError.
 * doInBackground builds the GET path from offerId and the encoded dates. onPostExecute turns the
 * "list" array into OfferAvailability objects. A null response, an empty list, a JSON error and a
 * Throwable all end in onError, which carries no detail, so the caller cannot tell them apart.
 */
package com.evvador.http

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.OfferAvailability
import com.evvador.utility.Debug
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class GetOfferAvailabilityRequest (private val ctx : Context,
                                   private val callbackGetOfferAvailability: Companion.CallbackGetOfferAvailability,
                                   private val offerId : Int,
                                   private val dateFrom : String,
                                   private val dateTo : String)  {
    companion object {
        interface CallbackGetOfferAvailability {
            fun onSuccess (listOfferAvailability : List<OfferAvailability>)
            fun onError()
        }
    }

    private val TAG = "GetOfferAvailability"

    fun launchRequest(){
        Debug.d(TAG, "launchRequest() is called")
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

            callbackGetOfferAvailability.onError()
        }
    }

    private fun doInBackground(): JSONObject? {
        Debug.d(TAG, "doInBackground() is called")

        val httpConnection = MyHttpConnection(ctx, 60)

        val parameters = JSONObject()

        // URL encoding keeps the dates valid inside the query string: a time such as "10:00"
        // becomes "10%3A00", and a space becomes "+".
        val dateFromEncoded = URLEncoder.encode(dateFrom, "utf-8")
        val dateToEncoded = URLEncoder.encode(dateTo, "utf-8")

        // Every call carries strict=1 along with the encoded from and to values.
        val response = httpConnection.apiFulleApps(
            ctx, "GET", "/reservation/offer/$offerId/availability?strict=1&from=$dateFromEncoded&to=$dateToEncoded",
            parameters
        )
        if (response != null) {
            Debug.d(TAG, "response = $response")
            return response
        }
        return null
    }

    private fun onPostExecute(result: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        if (result != null) {
            try {
                Debug.d(TAG, "result = $result")
                val listOfferAvailability = ArrayList<OfferAvailability>()
                val listJson = result.getJSONArray("list")
                // An empty "list" is treated as an error, so onSuccess is only called with at
                // least one slot.
                if(listJson.length() > 0) {
                    val count = listJson.length()

                    for (i in 0 until count) {
                        val objectJson: JSONObject = listJson.getJSONObject(i)

                        // Each entry needs startDate, endDate and availableSlots. One missing or
                        // mistyped field throws JSONException, which drops the slots already built
                        // and calls onError instead.
                        val offerAvailability = OfferAvailability(
                            ctx,
                            objectJson.getString("startDate"),
                            objectJson.getString("endDate"),
                            objectJson.getInt("availableSlots")
                        )

                        listOfferAvailability.add(offerAvailability)
                    }

                    callbackGetOfferAvailability.onSuccess(listOfferAvailability.toList())
                }
                else {
                    callbackGetOfferAvailability.onError()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                callbackGetOfferAvailability.onError()
            }

        }
        else{
            callbackGetOfferAvailability.onError()
        }
    }
}
