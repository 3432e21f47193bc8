/*
 * Creates a helpdesk request by posting a category, title, description and the app's name and
 * version to the "/helpdesk" endpoint, then reports the outcome to the user. execute shows a
 * progress dialog and passes doInBackground, onPostExecute and an error handler to
 * Observable.fromCallable. Both onPostExecute and the error handler dismiss the dialog. Subclasses
 * implement onSuccess, which is called only when the reply has a positive code.
 */
package com.evvador.asynctask

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.http.MyHttpConnectionError
import com.evvador.utility.Debug

import org.json.JSONException
import org.json.JSONObject

abstract class HelpdeskCreateTask(private val context: Context, private var category: Int, private var title: String?, private var description: String?, private var userKey: String?) {
    private var progressDialog = ProgressDialog(context, null)


    @Throws(JSONException::class)
    abstract fun onSuccess(response: JSONObject)

    companion object {
        internal const val TAG = "HelpdeskCreateTask"
    }

    fun execute() {
        Debug.d(TAG, "execute() is called")

        progressDialog.setTitle(context.getString(R.string.is_handling))
        progressDialog.show()

        Observable.fromCallable({doInBackground()}, {onPostExecute(it)},{
            Debug.e(TAG, "Throwable ${it.message}")
            progressDialog.dismiss()
            Toast.makeText(context.applicationContext, context.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
        })
    }

    protected fun doInBackground(): JSONObject? {
        Debug.d(TAG, "doInBackground() send is called")

        // get the version
        var version = ""
        // The version string is the app name, a space and the package's versionName. If the
        // package can't be found, the string stays empty and the request is still sent.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = context.getString(R.string.app_name) + " " + packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.e("AskSupportDialog", "NameNotFoundException", e)
        }


        val jsonObject = JSONObject()
        try {
            jsonObject.put("category", category)
            jsonObject.put("title", title)
            jsonObject.put("version", version)        // application name and version
            jsonObject.put("content", description)
        } catch (e: JSONException) {
            Debug.e("AskSupportDialog", "JSONException", e)
        }

        // A non-empty userKey selects the keyed apiFulleAppsNOSECURE call. A null or empty key
        // falls back to apiFulleApps with the context.
        return if(userKey != null && userKey!!.isNotEmpty()) {
            MyHttpConnection(context).apiFulleAppsNOSECURE(userKey, "POST", "/helpdesk", jsonObject)
        } else {
            MyHttpConnection(context).apiFulleApps(context, "POST", "/helpdesk", jsonObject)
        }
    }

    protected fun onPostExecute(jsonObject: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        progressDialog.dismiss()

        // A null response shows the synchronize error alert. Otherwise a positive "code" shows a
        // success toast and calls onSuccess. Any other code shows a toast built from the reply's
        // "message" through MyHttpConnectionError.
        if(jsonObject != null) {
            try {
                if(jsonObject.getInt("code") > 0) {
                    Toast.makeText(context.applicationContext, context.getString(R.string.operation_success), Toast.LENGTH_SHORT).show()

                    onSuccess(jsonObject)
                } else {
                    Toast.makeText(context.applicationContext, MyHttpConnectionError.getErrorHelpDeskAPI(context, jsonObject.getString("message")), Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                AlertView.showAlert(context.getString(R.string.error), context.getString(R.string.error_retry), context, null)
            }

        } else {
            AlertView.showAlert(context.getString(R.string.error), context.getString(R.string.error_synchronize), context, null)
        }
    }
}
