/*
 * Fetches a client by a Fulle account reference, stores it locally and passes it to onValidate, or
 * tells the user why it could not. execute() returns at once for an empty reference. Otherwise an
 * ApiFulleAppsAsyncTask calls getClientByFulleAccount with a progress dialog. On a positive code
 * the client is built from the "object" field. Otherwise the "message" field picks an alert for a
 * used phone number or mail, or a retry toast.
 */
package com.evvador.asynctask.clients

import android.content.Context
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import org.json.JSONObject

abstract class GetFulleClientRefTask(private val reference: String, ctx: Context) {

    private val context = ctx

    private val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))

    fun execute() {

        // An empty reference sends no request and calls nothing.
        if(reference.isEmpty()){

            return

        } else {

            object : ApiFulleAppsAsyncTask(context) {

                override fun onSuccess(result: JSONObject?) {

                    // A null result is ignored: no message is shown and onValidate is not called.
                    result?.let {

                        try {

                            if (it.getInt("code") > 0) {

                                val client = Client(it.getJSONObject("object"))

                                MyApplication.getInstance().database.clientHelper.insert(client)

                                // onValidate is reached only from here, so it only ever receives a
                                // non-null client despite its nullable parameter.
                                onValidate(client)

                            }
                            else if(it.getString("message") == "CODE_ERR_PHONE_USED") {

                                // Error replies show a message to the user but never call
                                // onValidate, so the subclass gets no signal for them.
                                AlertView.showAlert(
                                    context.getString(R.string.error),
                                    context.getString(R.string.error_phone_number_used),
                                    context,
                                    null
                                )

                            }
                            else if(it.getString("message") == "CODE_ERR_MAIL_USED") {

                                AlertView.showAlert(
                                        context.getString(R.string.error),
                                        context.getString(R.string.error_mail_used),
                                        context,
                                        null
                                )

                            }
                            else {
                                Toast.makeText(context.applicationContext, context.getString(R.string.error_retry), Toast.LENGTH_LONG).show()

                            }
                        }
                        catch(e: Exception){
                            // A missing "code" or "message" field, or an insert that throws, ends
                            // here with only a log line.
                            Debug.d("ApiFulleAppsAsyncTask", "Exception ${e.message}")
                        }
                    }
                }

                override fun onError() {

                }
            }.executeRoutine(ApiFulleApps(context).getClientByFulleAccount(reference), progressDialog, R.string.get_fulle_client)
        }
    }

    abstract fun onValidate(client: Client?)

    companion object {

        protected var TAG = "GetFulleClientRefTask"
    }
}
