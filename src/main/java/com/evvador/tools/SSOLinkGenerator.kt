/*
 * Requests a custom token from the server and hands the redirection value of a successful reply to
 * the subclass. getCustomToken runs the request while a connecting progress dialog is shown. A
 * non-null result goes to onPostExecute, while a null result or an error shows a
 * synchronization-error toast. Subclasses implement onSuccess to receive the redirection string.
 */
package com.evvador.tools

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

abstract class SSOLinkGenerator(val ctx: Context) {
    fun getCustomToken() {
        object : ApiFulleAppsAsyncTask(ctx) {
            override fun onSuccess(result: JSONObject?) {
                if (result != null) onPostExecute(result) else {
                    Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                }
            }

            override fun onError() {
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        }.executeRoutine(ApiFulleApps(ctx).getCustomToken(), ProgressDialog(ctx, ctx.getString(R.string.connecting)), R.string.connecting)
    }

    @Throws(JSONException::class)
    abstract fun onSuccess(domain: String)

    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        Debug.d(TAG, response.toString())
        if (response != null) {
            // A code of zero or less ends here silently, with no toast and no onSuccess call; a
            // missing "code" or "redirection" key makes org.json throw JSONException.
            if (response.getInt("code") > 0) {
                val redirect = response.getString("redirection")
                Debug.d(TAG, "redirection = $redirect")
                onSuccess(redirect)
            }
        }
    }

    companion object {
        const val TAG = "SSOLinkGenerator"
    }


}
