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
import org.json.JSONObject

/**
 * Moves the account of a client whose card was blocked (found by his phone number) onto the new
 * card scanned, through the client_cards transfer endpoint.
 */
class TransferCardFragment() : Fragment(), View.OnClickListener {
    /**
     * The clients are kept in the arguments; the activity and the dialog are the hosts', taken on
     * attach, so the system can rebuild the page.
     */
    constructor(ctx: Activity, mainWindow: ClientNumberManagement, blockedClient: Client, newCard: Client) : this() {
        arguments = Bundle().apply {
            putSerializable("blockedClient", blockedClient)
            putSerializable("newCard", newCard)
        }
    }

    private lateinit var ctx: Activity
    private lateinit var mainWindow: ClientNumberManagement
    private lateinit var blockedClient: Client
    private lateinit var newCard: Client

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = requireActivity()
        mainWindow = requireParentFragment() as ClientNumberManagement
        blockedClient = requireArguments().getSerializable("blockedClient") as Client
        newCard = requireArguments().getSerializable("newCard") as Client
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_card_to_client, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.name_client).text = Html.fromHtml(
            if (blockedClient.category != Client.CATEGORY_PERSON)
                ctx.getString(R.string.add_card_to_client_company, blockedClient.society, blockedClient.mail, blockedClient.mobile)
            else ctx.getString(R.string.add_card_to_client_name, blockedClient.lastName, blockedClient.firstName, blockedClient.mail, blockedClient.mobile)
        )
    }

    override fun onClick(v: View?) {
        mainWindow.progressDialog.show()
        Observable.fromCallable({ transfer() }, { onPostExecute(it) }, { onPostExecute(null) })
    }

    /**
     * The client holding the new card once the transfer is taken (code above 0), else null.
     */
    private fun transfer(): Client? {
        val request = JSONObject()
        request.put("old_client", JSONObject().put("id", blockedClient.id).put("reference", blockedClient.reference))
        request.put("new_client", JSONObject().put("id", newCard.id).put("reference", newCard.reference))
        val response = MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_cards/transfer", request)
        return if (response != null && response.optInt("code") > 0) Client(response.getJSONObject("object")) else null
    }

    private fun onPostExecute(result: Client?) {
        mainWindow.progressDialog.hide()
        if (result != null) mainWindow.onTransfer(blockedClient, result)
        else mainWindow.onCancel()
    }
}
