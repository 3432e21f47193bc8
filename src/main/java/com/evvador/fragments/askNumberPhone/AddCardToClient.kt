/*
 * Shows the existing client that a scanned card will be attached to and, on click, posts a request
 * that moves the card from the scanned record to that client. The two Client records travel in the
 * fragment arguments and are read back in onAttach, so they are ready before onViewCreated fills
 * the label and before any click. A click runs doInBackground through Observable.fromCallable and
 * hands the parsed result to onPostExecute. That method hides the parent dialog's progress and
 * calls either onTransfer or onCancel on the parent. Errors reported to the error callback take
 * the same cancel path.
 */
package com.evvador.fragments.askNumberPhone

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ClientNumberManagement
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class AddCardToClient() : Fragment(), View.OnClickListener {
    /**
     * The clients are kept in the arguments; the activity and the dialog are the hosts', taken on
     * attach, so the system can rebuild the page.
     */
    constructor(ctx: Activity, mainWindow: ClientNumberManagement, cardScanned: Client, clientExisted: Client) : this() {
        // Both clients must be Serializable, and these keys must match the ones read back in
        // onAttach.
        arguments = Bundle().apply {
            putSerializable("cardScanned", cardScanned)
            putSerializable("clientExisted", clientExisted)
        }
    }

    private lateinit var ctx: Activity
    private lateinit var mainWindow: ClientNumberManagement
    private lateinit var cardScanned: Client
    private lateinit var clientExisted: Client

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = requireActivity()
        // The cast means this fragment can only be a child of ClientNumberManagement; any other
        // parent throws ClassCastException on attach.
        mainWindow = requireParentFragment() as ClientNumberManagement
        cardScanned = requireArguments().getSerializable("cardScanned") as Client
        clientExisted = requireArguments().getSerializable("clientExisted") as Client
    }

    private val TAG = "AddCardToClient"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_add_card_to_client, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nameClient = view.findViewById<TextView>(R.id.name_client)

        // Any category other than CATEGORY_PERSON uses the company string (society, mail, mobile).
        // A person gets last name, then first name, then mail and mobile, with the resource string
        // rendered as HTML.
        if(clientExisted.category != Client.CATEGORY_PERSON) {
            nameClient.text = Html.fromHtml(ctx.resources.getString(R.string.add_card_to_client_company, clientExisted.society, clientExisted.mail, clientExisted.mobile))
        } else {
           nameClient.text = Html.fromHtml(ctx.resources.getString(R.string.add_card_to_client_name, clientExisted.lastName, clientExisted.firstName, clientExisted.mail, clientExisted.mobile))
        }
    }

    override fun onClick(v: View?) {
        Observable.fromCallable(
            { doInBackground() },
            { onPostExecute(it) },
            { onError(it) }
        )
    }

    fun doInBackground(): Client? {
        try {
            val objectToCreate = JSONObject()
            // The scanned card's id is sent as a string, while the existing client's id is put
            // with its own type.
            val idCardScanned = cardScanned.id.toString()
            val referenceCardScanned = cardScanned.reference
            val idClient = clientExisted.id
            val referenceClient = clientExisted.reference

            val jsonOldClient = JSONObject()
            jsonOldClient.put("id", idCardScanned)
            jsonOldClient.put("reference", referenceCardScanned)

            val jsonNewClient = JSONObject()
            jsonNewClient.put("id", idClient)
            jsonNewClient.put("reference", referenceClient)

            // Body shape: {"old_client":{"id","reference"},"new_client":{"id","reference"}}, with
            // the scanned card as the old side.
            objectToCreate.put("old_client", jsonOldClient)
            objectToCreate.put("new_client", jsonNewClient)

            val response = MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_cards/transfer", objectToCreate)
            Debug.d(TAG, response.toString())

            // A positive "code" means the updated client is under "object". Zero or a negative
            // code returns null. A missing key throws JSONException, which is caught below and
            // also gives null; any other exception leaves the callable and reaches onError.
            if(response.getInt("code") > 0) {
                val json = response.getJSONObject("object")
                return Client(json)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    private fun onPostExecute(result: Client?) {
        // A null result, whether from a non-positive code, a JSON error or onError, is handled as
        // a cancel.
        mainWindow.progressDialog.hide()

        if(result != null) mainWindow.onTransfer(cardScanned, result)
        else mainWindow.onCancel()
    }

    private fun onError(throwable: Throwable) {
        onPostExecute(null)
    }
}
