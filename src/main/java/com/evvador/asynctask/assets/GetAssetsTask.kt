/*
 * Fetches assets matching a type and filter from the server and hands them to a subclass as a
 * list. execute() opens a progress dialog and starts an ApiFulleAppsAsyncTask. The task's success
 * callback routes the JSON reply into onPostExecute, which dismisses the dialog, parses the reply
 * and calls getListAsset.
 */
package com.evvador.asynctask.assets

import android.content.Context

import com.evvador.datas.Asset
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug

import org.json.JSONException
import org.json.JSONObject

abstract class GetAssetsTask(private val ctx: Context,
                             val type: Int,
                             val filter: Int) {

    private val TAG = "GetAssetsTask"

    private var progressDialog: ProgressDialog? = null

    fun execute() {
        Debug.d(TAG, "execute() is called")

        progressDialog = ProgressDialog(ctx, ctx.getString(com.evvador.R.string.is_handling))

        object : ApiFulleAppsAsyncTask(ctx) {

            override fun onSuccess(result: JSONObject?) {
                onPostExecute(result)
            }

            override fun onError() {

            }

        }.executeRoutine(ApiFulleApps(ctx).getAssetsWithFilter(type, filter), progressDialog)

    }

    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")

        progressDialog?.dismiss()

        response?.let {

            Debug.d(TAG, it.toString())

            try {

                val listAsset = arrayListOf<Asset>()

                // A code of zero or below still reaches getListAsset, with an empty list, while a
                // null response reaches nothing at all.
                if(it.getInt("code") > 0){

                    val array = it.getJSONArray("list")

                    // With an empty array the range is 0..-1, so no Asset is built.
                    for (i in 0..(array.length() - 1)) {
                        listAsset.add(Asset(array.getJSONObject(i)))
                    }
                }

                getListAsset(listAsset.toList())

            } catch (e: JSONException) {
                // A parse error skips getListAsset entirely, so the subclass is not told.
                e.printStackTrace()
            }
        }
    }

    abstract fun getListAsset(listAsset: List<Asset>)
}
