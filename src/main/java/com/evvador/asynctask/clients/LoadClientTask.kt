/*
 * Loads clients one page at a time, either from the server or from the local database, and hands
 * each page to onPostExecute. The GET_CLIENT_API preference fixes the source at construction, with
 * the local database as the default. getClients() stores the query in fields that doInBackground
 * later reads. The isRunning flag keeps a second call from starting while a page is in flight.
 */
package com.evvador.asynctask.clients

import android.content.Context

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.database.ClientHelper
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import org.json.JSONException
import org.json.JSONObject

abstract class LoadClientTask(private val ctx: Context) {

    private val TAG = "LoadClientTask"

    /**
     * Page size: the start row is offset times this, so page 2 starts at row 96.
     */
    var nbClientToLoad = 48

    private val progressDialog = ProgressDialog(ctx, ctx.resources.getString(R.string.please_wait))

    private var filter: String = ""
    private var groupClient: Long = 0
    private var typeClient: Int = 0
    /**
     * A page index, not a row position; it is multiplied by nbClientToLoad before every query.
     */
    protected var offset = 0

    private var isRunning = false

    val getClientFromApi: Boolean =
        LocalPreferenceManager.getInstance(ctx).getBoolean(
            LocalPreferenceConstant.GET_CLIENT_API,
            false
        )

    @JvmOverloads
    fun getClients(typeClient: Int, groupClient: Long, offset: Int, search: String? = "", showProgressDialog: Boolean = true) {

        // A call made while a load is still running is dropped, not queued, so its parameters are
        // lost.
        if(isRunning){
            Debug.d(TAG, "isRunning / return")
            return
        }

        Debug.d(TAG, "execute() is called")
        Debug.d(TAG, "getClientFromApi = $getClientFromApi")

        isRunning = true

        this.offset = offset
        this.typeClient = typeClient
        // Negative group ids are clamped to 0 before reaching either source, and a null search
        // becomes an empty filter.
        this.groupClient = if(groupClient < 0) 0 else groupClient
        this.filter = search ?: ""

        if (showProgressDialog) {
            progressDialog.show()
        }

        if (getClientFromApi) {

            object : ApiFulleAppsAsyncTask(ctx) {

                override fun onSuccess(result: JSONObject?) {

                    val listClients = arrayListOf<Client>()

                    try {

                        // A null result skips parsing, so onPostExecute still runs, with an empty
                        // list.
                        result?.let {

                            Debug.e("ApiFulleAppsAsyncTask", it.toString())

                            val list = it.getJSONArray("list")

                            for (i in 0..(list.length() - 1)) {

                                val jsClient = list.getJSONObject(i)

                                listClients.add(Client(jsClient))
                            }
                        }

                        // isRunning is cleared on success, on a parse failure and in onError, so
                        // the next getClients call is accepted.
                        isRunning = false

                        progressDialog.dismiss()

                        onPostExecute(listClients)

                    } catch (e: JSONException) {

                        Debug.e(TAG, "JSONException ${e.message}")

                        isRunning = false

                        progressDialog.dismiss()
                    }

                }

                override fun onError() {

                    isRunning = false;
                }

            }.executeRoutine(
                ApiFulleApps(ctx).getClients(
                    typeClient,
                    this.groupClient, nbClientToLoad, (this.offset)*nbClientToLoad,
                    filter
                ), progressDialog
            )

        } else {

            // The list returned by doInBackground goes to the second lambda, which clears
            // isRunning and passes it to onPostExecute.
            Observable.fromCallable(
                {
                    doInBackground()
                },
                { clients ->

                    isRunning = false;

                    onPostExecute(clients)
                },
                { throwable ->

                    Debug.e(TAG,"Throwable ${throwable.message}")

                })

        }
    }

    // Loads one page of clients from the local database
    internal fun doInBackground(): List<Client> {

        Debug.d(TAG, "filter = $filter")
        Debug.d(TAG, "typeClient = $typeClient")
        Debug.d(TAG, "groupClient = $groupClient")

        val clientHelper: ClientHelper = MyApplication.getInstance().database.clientHelper

        val list = clientHelper.get(
            filter,
            typeClient,
            groupClient, (offset)*nbClientToLoad, nbClientToLoad)

        // The dialog shown by getClients is closed here, before the list is returned.
        progressDialog.dismiss()

        return list
    }

    abstract fun onPostExecute(clients: List<Client>)
}
