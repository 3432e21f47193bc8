/*
 * Shows Sunday payment records as a list inside a dialog. During construction it sets up the
 * RecyclerView, hides the negative button, makes the positive button dismiss and the neutral
 * button reload, then starts a first load. execute shows a progress dialog and sends the
 * getSundayPayments request through ApiFulleAppsAsyncTask. onSuccess hands the JSON to display,
 * which parses the "list" array into SundayLog rows and installs a new adapter.
 */
package com.valrerel.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.dialogs.MyDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.manager.ServiceManager
import com.evvador.utility.Debug
import com.valrerel.adapter.SundayLogAdapter
import org.json.JSONException
import org.json.JSONObject

class SundayHistoryDialog(context: Context) : MyDialog(context, RecyclerView(context), R.string.ok, R.string.back, R.string.refresh) {

    init {
        setTitle(R.string.history)
        // The padding on the next lines is given to View.setPadding in raw pixels, not dp.
        val layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        (view as RecyclerView).layoutManager = layoutManager
        (view as RecyclerView).setPadding(16,0,16,0)
        setNegativeVisibility(View.GONE)
        setNeutralVisibility(View.VISIBLE)
        setNeutralListener{
            execute()
        }
        setPositiveListener{
            dismiss()
        }
        // The fetch starts inside the constructor, before the caller shows the dialog.
        execute()
    }

    /**
     * A null result leaves the current adapter in place. A JSONException on any entry is logged
     * before the adapter is replaced, so the previously shown rows stay.
     */
    fun display(result: JSONObject?){
        if(result != null) {
            try {
                Debug.d(TAG,"result $result")
                val jsonArray = result.getJSONArray("list")
                val list = ArrayList<SundayLog>()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val nTable = jsonObject.getInt("n_table")
                    val date = jsonObject.getString("date")
                    // The amount arrives as text and is parsed here, for example "12.50" becomes
                    // 12.5f.
                    val amount = jsonObject.getString("amount").toFloat()
                    val handled = jsonObject.getInt("handled")
                    list.add(SundayLog(nTable, date, amount, handled))
                }
                val adapter = SundayLogAdapter(context,list)
                (view as RecyclerView).adapter = adapter
            } catch (e: JSONException) {
                Debug.e(TAG, "JSONException " + e.message)
            }
        }
    }

    /**
     * Each call creates a new progress dialog and task, so every refresh issues a fresh request
     * and a successful one replaces the list.
     */
    fun execute(){
        val dialog = ProgressDialog(context, context.getString(R.string.is_handling))
        dialog.show()
        val asyncTask = object : ApiFulleAppsAsyncTask(context) {
            override fun onError() {

            }

            override fun onSuccess(result: JSONObject?) {
                Debug.d("ApiFulleAppsAsyncTask","result = $result")
                display(result)
            }
        }
        // The request is built for the date of ServiceManager's current service, and the progress
        // dialog is handed to executeRoutine.
        asyncTask.executeRoutine(ApiFulleApps(context).getSundayPayments(ServiceManager.getInstance().getCurrent().date,-1,"-id"),dialog)
    }

    companion object{
        protected var TAG = "NewVersionDialog"
    }
    /**
     * A plain holder per parsed entry, kept in the server's array order for SundayLogAdapter.
     */
    class SundayLog(var nTable: Int, var date : String, var amount: Float, var handled: Int){

    }
}
