/*
 * Prompts for an e-mail address and posts a request to send a ticket by mail through ApiFulleApps.
 * Two public overloads pick a default address, one from a ticket JSON object and one from a
 * NoteTicket. Both funnel into the private sendMail(id, mail), which prefills the prompt with that
 * address. The user can edit it, and on OK a progress dialog is shown while the routine runs. The
 * server message or a retry error is then toasted.
 */
package com.evvador.manager

import android.content.Context
import android.text.InputType
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.PromptDialog
import com.evvador.http.MyHttpConnectionError
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import org.json.JSONException
import org.json.JSONObject

class InvoiceMailManagement(val ctx: Context) {

    fun sendMail(current: JSONObject) {
        var mail: String? = null
        try {
            // mail_2 is checked with optString, so a missing secondary key reads as empty and the
            // primary mail is still read below.
            if (current.has("client") && current.getJSONObject("client").optString("mail_2").isNotEmpty())
                mail = current.getJSONObject("client").getString("mail_2")
            // The primary mail is read after mail_2, so when both are set the primary wins: mail_2
            // "a" and mail "b" prefill "b". getString throws if client has no mail key, which
            // keeps any mail_2 value already assigned.
            if (current.has("client") && current.getJSONObject("client").getString("mail").isNotEmpty())
                mail = current.getJSONObject("client").getString("mail")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // getLong sits outside the try, so a missing id throws JSONException to the caller.
        sendMail(current.getLong("id"), mail)
    }

    fun sendMail(current: NoteTicket) {
        var mail: String? = null
        val client = current.client
        if (client != null && client.getSecondaryMail().isNotEmpty()) {
            mail = client.getSecondaryMail()
        }
        // Uses the same precedence as the JSON overload: a non-empty primary mail overrides the
        // secondary one.
        if (client != null && client.getMail().isNotEmpty()) {
            mail = client.getMail()
        }

        sendMail(current.cloudId, mail)
    }

    private fun sendMail(id: Long, mail: String?) {
        // A null mail prefills an empty field. The input type requests an e-mail address keyboard.
        val promptDialog = object : PromptDialog(ctx, R.string.send_by_mail, mail ?: "", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0) {
            override fun onOkClicked(input: String, checked: Boolean): Boolean {
                val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
                progressDialog.show()
                // Holds the dialog's own context so that the task callbacks can reach its
                // application context for the toasts.
                val dialogContext = context
                object : ApiFulleAppsAsyncTask(context) {
                    override fun onSuccess(jsonObject: JSONObject?) {
                        // The response's message field is passed through getMessageAPI before it
                        // is shown.
                        Toast.makeText(dialogContext.applicationContext, MyHttpConnectionError.getMessageAPI(ctx, jsonObject!!.getString("message")), Toast.LENGTH_SHORT).show()
                    }
                    override fun onError() {
                        Toast.makeText(dialogContext.applicationContext, R.string.error_retry, Toast.LENGTH_SHORT).show()
                    }
                }.executeRoutine(ApiFulleApps(ctx).postTicketMail(id, input), progressDialog)
                return true
            }
        }
        promptDialog.show()
    }
}
