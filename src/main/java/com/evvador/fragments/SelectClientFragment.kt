/*
 * Lets the user search clients by typing and pick one from the results. Each edit that leaves at
 * least three characters in the field sends a search request with the text. The reply replaces the
 * list shared with SelectClientAdapter, and only the newest request may change the screen. Tapping
 * a row toggles it, with at most one row selected, and selecting a row tells the parent fragment
 * through CallbackSelectCustomer. getClient hands the current choice, or null, to whoever reads
 * this page.
 */
package com.evvador.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.SelectClientAdapter
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.clients.Client
import com.evvador.http.MyHttpConnection
import com.evvador.interfaces.GetClient
import com.evvador.utility.Debug
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject

class SelectClientFragment() : Fragment(), GetClient {
    /** The callback is the host dialog, taken on attach, so the system can rebuild the page. */
    constructor(callback: CallbackSelectCustomer) : this()

    /**
     * Set in onAttach from the parent fragment, so it is ready before any view or adapter callback
     * can call it.
     */
    lateinit var callback: CallbackSelectCustomer

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if this fragment is not nested in another fragment, or if that parent does not
        // implement CallbackSelectCustomer.
        callback = requireParentFragment() as CallbackSelectCustomer
    }

    private val TAG = "SelectCustomer"

    private lateinit var textfieldCustomer : TextInputLayout

    private lateinit var recyclerView : RecyclerView

    /**
     * Null while nothing is chosen. It is cleared by the end icon, by every new result list, and
     * when the chosen row is tapped again.
     */
    private var clientSelected : Client? = null

    /**
     * Numbers each search. A reply is applied only if its number is still the latest, so typing
     * "abc" then "abcd" sends requests 1 and 2, and a late reply to 1 is ignored.
     */
    private var lastRequest = 0

    private lateinit var appContext: Context

    private lateinit var adapter: SelectClientAdapter

    /**
     * The adapter is given this same list, so it is always changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val listClients: MutableList<SelectClientAdapter.Companion.ClientSelected> = ArrayList()

    private lateinit var noData: TextView

    private lateinit var progressBar: ProgressBar

    companion object {
        interface CallbackSelectCustomer {
            fun clientSelected()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.select_customer_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error callback uses the application context for its toast, so it does not depend on
        // this fragment still being attached.
        appContext = requireContext().applicationContext
        textfieldCustomer = view.findViewById(R.id.textField)
        recyclerView = view.findViewById(R.id.list_client)
        recyclerView.visibility = View.GONE
        noData = view.findViewById(R.id.no_data)
        noData.visibility = View.VISIBLE
        progressBar = view.findViewById(R.id.progress_bar)


        textfieldCustomer.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Two or fewer characters send nothing and leave the last results on screen. Each
                // further character sends another request.
                if (s != null && s.length >= 3) {
                    getClientRequest(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Clearing the text fires onTextChanged with length 0, which sends no request, so the
        // emptied list stays empty.
        textfieldCustomer.setEndIconOnClickListener {
            clientSelected = null
            textfieldCustomer.editText!!.setText("")
            listClients.clear()
            adapter.notifyDataSetChanged()
            swipeListAndNoData()
        }

        // Single-selection toggle. The tapped row is flipped, and if it became selected, every
        // other row is unselected.
        val callback : SelectClientAdapter.Companion.CallbackSelectCustomerAdapter = object : SelectClientAdapter.Companion.CallbackSelectCustomerAdapter{
            override fun clientSelected(clientSelected: SelectClientAdapter.Companion.ClientSelected) {
                Debug.e(TAG, clientSelected.client.fullName)

                this@SelectClientFragment.clientSelected = clientSelected.client
                clientSelected.isSelected = !clientSelected.isSelected

                // The row was already selected and has just been turned off, so the stored choice
                // is dropped again.
                if (!clientSelected.isSelected) {
                    this@SelectClientFragment.clientSelected = null
                } else {
                    for (rateData in listClients) {
                        if (rateData != clientSelected) {
                            rateData.isSelected = false
                        }
                    }
                }

                adapter.notifyDataSetChanged()
                // The parent is told only when a row becomes selected, never on deselection.
                if(clientSelected.isSelected) this@SelectClientFragment.callback.clientSelected()
            }

        }

        // The adapter is built only here, and the end icon listener above uses it only when
        // clicked, after this line has run.
        adapter = SelectClientAdapter(requireContext(), listClients, callback)

        recyclerView.adapter = adapter

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.notifyDataSetChanged()


        swipeListAndNoData()
    }

    override fun getClient() : Client? {
        return clientSelected
    }

    private fun getClientRequest(letters: String) {
        // While waiting, only the progress bar is visible. onPostExecute or the error path
        // restores the list or the empty text.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        noData.visibility = View.GONE
        // Captured before the call so each callback can compare it with lastRequest when the reply
        // arrives.
        val request = ++lastRequest

        // Every failure shows a toast, even for an outdated request, but only the latest request
        // hides the progress bar.
        Observable.fromCallable({
            doInBackground(letters)
        }, { response -> if (request == lastRequest) onPostExecute(response!!) }, { throwable -> Debug.e("GetSuppliersTask", "Throwable " + throwable.message)
            Toast.makeText(appContext, appContext.resources.getString(R.string.error_internet_ok), Toast.LENGTH_LONG).show()
            if (request == lastRequest) {
                progressBar.visibility = View.GONE
                swipeListAndNoData()
            }
        })

    }

    private fun doInBackground(letters: String) : JSONObject?{
        val zeroHttpConnection = MyHttpConnection(appContext, 10)
        val post_dict: JSONObject = JSONObject()
        val response: JSONObject? = zeroHttpConnection.apiFulleApps(
            appContext, "GET", "/clients?search=" + letters, post_dict
        )
        // Null when the call gave nothing, which reaches the error callback
        return response
    }

    /**
     * Rebuilds the list from the reply's "list" array, with every row unselected, and clears the
     * choice because the old rows are gone. A reply without that array makes getJSONArray throw
     * JSONException.
     */
    protected fun onPostExecute(response: JSONObject) {
        listClients.clear()
        clientSelected = null
        Debug.d(TAG, "response = " + response)

        val jsonArray: JSONArray = response.getJSONArray("list")
        var i = 0
        val size = jsonArray.length()
        while (i < size) {
            val in_json: JSONObject = jsonArray.getJSONObject(i)
            val client: Client = Client(in_json)
            listClients.add(SelectClientAdapter.Companion.ClientSelected(client, false))
            i++
        }

        progressBar.visibility = View.GONE

        swipeListAndNoData()

        adapter.notifyDataSetChanged()

    }

    /**
     * Shows the list when it has rows and the empty text otherwise. Views change only when the
     * list is hidden, so repeated calls with data do nothing.
     */
    private fun swipeListAndNoData() {
        val result = listClients.isNotEmpty()
        if (result) {
            if (recyclerView.visibility == View.GONE) {
                recyclerView.visibility = View.VISIBLE
                noData.visibility = View.GONE
            }
        } else {
            recyclerView.visibility = View.GONE
            noData.visibility = View.VISIBLE
        }
    }

}
