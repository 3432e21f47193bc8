/*
 * Fetches one or more barcodes for an orderable from the remote API and hands them to a subclass
 * through onValidate. execute decides the quantity. For the "designsystem" product reference type
 * it first asks the user for a number through a prompt, and otherwise it uses 1. Either way
 * getBarcode sends the request with the progress dialog and parses the reply.
 */
package com.evvador.asynctask

import android.content.Context
import android.text.InputType

import com.evvador.R
import com.evvador.datas.Orderable
import com.evvador.dialogs.MyAlertDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.PromptDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal abstract class GetProductRefTask(private val orderable: Orderable, private val rNote: String, ctx: Context) {
    private val context: Context = ctx
    private val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))


    fun execute() {
        if (orderable.productRefType == "designsystem") {
            // The prompt starts at "1" and takes numeric input. Blank, non-numeric or non-positive
            // entries make no request, while "3" requests three barcodes. The handler returns true
            // in every case.
            object : PromptDialog(context, R.string.quantity,"1", InputType.TYPE_CLASS_NUMBER, 0) {
                override fun onOkClicked(input: String, checked: Boolean): Boolean {
                    try {
                        if(input.trim().isNotEmpty()) {
                            val nb = Integer.parseInt(input)
                            if (nb > 0) {
                                getBarcode(nb)
                            }
                        }
                    } catch (e: NumberFormatException) {
                        Debug.e("MyDialog", "NumberFormatException ${e.message}")
                    }
                    return true
                }
            }.show()
        } else {
            getBarcode(1)
        }
    }


    fun getBarcode(quantity: Int) {
        object : ApiFulleAppsAsyncTask(context) {
            override fun onSuccess(result: JSONObject?) {
                try {
                    // A reply counts as successful only when its integer "code" is above zero. A
                    // missing "code" throws JSONException, which is only logged.
                    if (result != null && result.getInt("code") > 0) {
                        // The list comes from the "barcodes" array when it is present, so
                        // ["A","B"] yields two entries. Otherwise the single "barcode" string is
                        // wrapped in a one-element list. onValidate always receives a clone, not
                        // the task's own orderable.
                        if(result.has("barcodes")) {
                            val challengeList = ArrayList<String>()
                            val jsonArray = result.getJSONArray("barcodes")
                            val len = jsonArray.length()
                            for(i in 0 until len) {
                                challengeList.add(jsonArray.getString(i))
                            }
                            onValidate(this@GetProductRefTask.orderable.clone(), challengeList)
                        } else {
                            onValidate(this@GetProductRefTask.orderable.clone(), arrayListOf(result.getString("barcode")))
                        }
                    } else {
                        MyAlertDialog(context.getString(R.string.error), context.getString(R.string.error_retry), context, null).show()
                    }

                } catch (e: JSONException) {
                    Debug.e(TAG, "JSONException " + e.message)
                }
            }

            override fun onError() {

            }
        }.executeRoutine(ApiFulleApps(context).getProductRefByID(orderable.id, quantity, rNote),
                progressDialog)
    }


    abstract fun onValidate(orderable: Orderable, comment: ArrayList<String>)

    companion object {
        protected var TAG = "GetProductRefTask"
    }
}
