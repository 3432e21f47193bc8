/*
 * Makes sure a note's client has both names before opening the fidelity dialog. If both are
 * present, execute opens the dialog at once. Otherwise a two-field prompt collects the names, and
 * Observable.fromCallable sends them to the server through updateClient. postUpdateClient then
 * copies the server's returned names into the local database and the note's client, and opens the
 * dialog. myNote.client must be non-null throughout, since every access uses !! and would throw
 * NullPointerException.
 */
package com.evvador.utility

import android.text.InputType
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.FidelityChooseDialog
import com.evvador.dialogs.PromptDoubleDialog
import com.evvador.http.MyHttpConnection
import org.json.JSONObject

abstract class FidelityPopupClickListener(private val ctx: MyAppCompatActivity, private val myNote: NoteTicket) {
    fun execute() {
        // Both names must be non-empty; if either is empty, the prompt opens prefilled with the
        // current values.
        if (myNote.client!!.firstName.isNotEmpty() && myNote.client!!.lastName.isNotEmpty()) {
            openFidelityDialog()
        } else {
            // The last name is the first field and the first name the second, matching the
            // argument order of updateClient(lastName, firstName).
            object: PromptDoubleDialog(ctx, ctx.getString(R.string.specifiy_required_informations_client), ctx.getString(R.string.last_name), ctx.getString(R.string.first_name), myNote.client!!.lastName, myNote.client!!.firstName, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT){
                override fun onOkClicked(input1: String, input2: String): Boolean {
                    // updateClient runs as the callable, its result goes to postUpdateClient, and
                    // any throwable is logged and shown as a synchronization-error toast.
                    Observable.fromCallable({ updateClient(input1, input2) },
                        { result: JSONObject? -> postUpdateClient(result) },
                        { throwable: Throwable ->
                            Debug.e("MyDialog", "Throwable " + throwable.message)
                            Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                        })

                    return true
                }
            }.show()
        }
    }

    /**
     * Sends lastname, firstname and callback = 1 as a POST to the client's path, for example
     * "/clients/42" for client id 42.
     */
    fun updateClient(lastName: String?, firstName: String?): JSONObject?{
        val requestData= JSONObject()
        requestData.put("lastname", lastName)
        requestData.put("firstname", firstName)
        requestData.put("callback", 1)
        val conn = MyHttpConnection(ctx)
        return conn.apiFulleApps(ctx, "POST", "/clients/" + myNote.client!!.id, requestData)
    }

    fun postUpdateClient(response: JSONObject?) {
        Debug.d("FidelityPopupClickListener", "response = $response")
        if(response!=null) {
            // On a positive code, the names stored are the ones the server returned under
            // "object", not the typed input, so the database and the note match the server. A zero
            // or negative code, or a null response, shows an error toast and leaves the client
            // unchanged without opening the dialog.
            if (response.getInt("code") > 0) {
                MyApplication.getInstance().database.clientHelper.updateLastname(myNote.client!!.id, response.getJSONObject("object").getString("lastname"))
                MyApplication.getInstance().database.clientHelper.updateFirstname(myNote.client!!.id, response.getJSONObject("object").getString("firstname"))
                myNote.client!!.lastName = response.getJSONObject("object").getString("lastname")
                myNote.client!!.firstName = response.getJSONObject("object").getString("firstname")
                openFidelityDialog()
            }
            else{
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        }
        else{
            Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
        }
    }

    private fun openFidelityDialog(){
        // The qualified this is needed because inside the dialog's anonymous subclass, a plain
        // this means the dialog; completion is forwarded to this listener's onFinished.
        val fidelityChooseDialog = object : FidelityChooseDialog(ctx, myNote) {
            override fun onFinished() {
                this@FidelityPopupClickListener.onFinished()
            }
        }
        fidelityChooseDialog.show()
    }

    abstract fun onFinished()
}
