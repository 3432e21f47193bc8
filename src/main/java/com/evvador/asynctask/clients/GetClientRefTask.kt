/*
 * Looks up a single client by reference on the server, saves it to the local database and reports
 * it through onValidate. execute() skips the request when the reference is empty. Otherwise an
 * ApiFulleAppsAsyncTask runs the lookup with a progress dialog, and its callbacks decide what
 * onValidate receives, with handleOffline choosing whether failures still call back with null.
 */
package com.evvador.asynctask.clients

import android.content.Context

import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import org.json.JSONObject

abstract class GetClientRefTask(private val reference: String, private val handleOffline: Boolean, ctx: Context) {

    private val context = ctx

    private val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))

    fun execute() {
        Debug.d(TAG, "execute() is called")

        // An empty reference ends here with no request and no onValidate call.
        if(reference.isEmpty()){

            Debug.d(TAG, "reference.isEmpty()")

            return

        } else {

            object : ApiFulleAppsAsyncTask(context) {

                override fun onSuccess(result: JSONObject?) {
                    try {

                        // Only the first element of "list" is used, and an empty list reports
                        // null. A null result throws here and lands in the catch below.
                        if(result!!.getJSONArray("list").length() > 0){

                            val client = Client(result.getJSONArray("list").getJSONObject(0))

                            // The insert runs before onValidate, so an insert that throws skips
                            // the callback and goes to the catch.
                            MyApplication.getInstance().database.clientHelper.insert(client)

                            onValidate(client)
                        }
                        else {
                            onValidate(null)
                        }
                    }
                    catch(e: Exception){
                        Debug.d("ApiFulleAppsAsyncTask", "Exception ${e.message}")
                        // With handleOffline false, a failed lookup produces no callback at all.
                        if(handleOffline){
                            onValidate(null)
                        }
                    }
                }

                override fun onError() {
                    if(handleOffline){
                        onValidate(null)
                    }
                }
            }.executeRoutine(ApiFulleApps(context).getClientByReference(reference), progressDialog, R.string.is_handling)
        }
    }

    abstract fun onValidate(client: Client?)

    companion object {

        protected var TAG = "GetClientRefTask"
    }
}
