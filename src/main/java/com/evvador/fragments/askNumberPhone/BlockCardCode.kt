package com.evvador.fragments.askNumberPhone

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ClientNumberManagement
import com.evvador.http.MyHttpConnection
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

/**
 * Second step of blocking a card by phone number: the code the server sent by SMS for the block
 * request idSms is typed, then confirmed (POST /client_cards/block/{idSms}); the blocked client
 * goes back to the dialog.
 */
class BlockCardCode() : Fragment(), View.OnClickListener {
    /**
     * The request and the client are kept in the arguments; the activity and the dialog are the
     * hosts', taken on attach, so the system can rebuild the page.
     */
    constructor(ctx: Activity, mainWindow: ClientNumberManagement, idSms: String, client: Client) : this() {
        arguments = Bundle().apply {
            putString("idSms", idSms)
            putSerializable("client", client)
        }
    }

    private lateinit var ctx: Activity
    private lateinit var mainWindow: ClientNumberManagement
    private lateinit var idSms: String
    private lateinit var client: Client

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = requireActivity()
        mainWindow = requireParentFragment() as ClientNumberManagement
        idSms = requireArguments().getString("idSms")!!
        client = requireArguments().getSerializable("client") as Client
    }

    private lateinit var codeLayout: TextInputLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(ctx)
        codeLayout = TextInputLayout(ctx)
        codeLayout.hint = ctx.getString(R.string.block_card_code)
        val code = TextInputEditText(codeLayout.context)
        code.inputType = InputType.TYPE_CLASS_NUMBER
        codeLayout.addView(code)
        layout.addView(codeLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return layout
    }

    override fun onClick(v: View?) {
        val code = codeLayout.editText!!.text.toString().trim()
        if (code.isEmpty()) {
            codeLayout.error = ctx.getString(R.string.error_entry)
            return
        }
        mainWindow.progressDialog.show()
        Observable.fromCallable({ confirm(code) }, { onPostExecute(it) }, { onPostExecute(null) })
    }

    /**
     * The blocked client when the server takes the code (code above 0), else null.
     */
    private fun confirm(code: String): Client? {
        val response = MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_cards/block/$idSms", JSONObject().put("code", code))
        return if (response != null && response.optInt("code") > 0) {
            response.optJSONObject("object")?.let { Client(it) } ?: client
        } else null
    }

    private fun onPostExecute(blocked: Client?) {
        mainWindow.progressDialog.hide()
        if (blocked != null) mainWindow.onBlock(blocked)
        else codeLayout.error = ctx.getString(R.string.block_client_with_phone_error)
    }
}
