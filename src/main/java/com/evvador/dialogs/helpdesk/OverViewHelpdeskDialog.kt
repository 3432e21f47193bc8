/*
 * Shows one helpdesk ticket, loaded from the API, in a dialog that has only a close button.
 * Building the dialog starts the load behind a progress dialog. getHelpDesk sends the request, and
 * the result callback turns the first entry of the response's "list" array into a HelpDeskItem and
 * fills the views. The dialog shows itself only after that parsing succeeds, so a caller only has
 * to construct it. A null result closes the progress dialog and shows nothing, and a JSONException
 * shows an error alert instead of the ticket.
 */
package com.evvador.dialogs.helpdesk

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.HelpDeskItem
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.MyDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class OverViewHelpdeskDialog(val activity: Context, val idHelpdesk: Long) : MyDialog(activity, View.inflate(activity, R.layout.layout_glpi_ticket, null)) {


    companion object {
        const val TAG = "OverViewHelpdeskDialog"
    }

    init {

        // Only the negative button is visible, and it dismisses the dialog.
        this.setPositiveVisibility(View.GONE)
        this.setNegativeVisibility(View.VISIBLE)
        this.setNegativeListener(View.OnClickListener {
            this.dismiss()
        })

        val glpiTicketContent = view.findViewById<TextView>(R.id.glpiTicketContent)
        val glpiTicketSolution = view.findViewById<TextView>(R.id.glpiTicketSolution)
        val glpiTicketFollowUps = view.findViewById<LinearLayout>(R.id.glpiTicketFollowUps)

        // CHARGEMENT
        val progressDialog = ProgressDialog(activity, null)
        progressDialog.setTitle(activity.getString(R.string.is_handling))

        progressDialog.show()


        // getHelpDesk is the callable, and the second lambda receives its result; every view
        // update happens in that lambda.
        Observable.fromCallable({
            getHelpDesk()
        }, { result: JSONObject? ->

            progressDialog.dismiss()
            if (result != null) {
                try {
                    Debug.d(TAG, "result = $result")
                    // Only the first ticket in "list" is used. An empty or missing array throws
                    // JSONException and ends in the error alert.
                    val jsonObjectTicket = result.getJSONArray("list").getJSONObject(0)

                    val helpDeskItem = HelpDeskItem(jsonObjectTicket)

                    this.setTitle(helpDeskItem.title)
                    this.setSubTitle(helpDeskItem.date)


                    glpiTicketContent.text = Tools.fromHtml(helpDeskItem.content)
                    // The literal text "null" is treated like a missing solution, and in both
                    // cases the solution view is hidden.
                    if (helpDeskItem.solution == null || helpDeskItem.solution == "null" || helpDeskItem.solution!!.isEmpty()) {
                        glpiTicketSolution.visibility = View.GONE
                    } else {
                        glpiTicketSolution.text = Tools.fromHtml(helpDeskItem.solution)
                    }

                    if (helpDeskItem.followUps.isNotEmpty()) {
                        // Each follow-up gets its own inflated row, appended in list order.
                        for (itemFollowUp in helpDeskItem.followUps) {
                            val layoutFollowUp = View.inflate(activity, R.layout.layout_glpi_followup, null)
                            val glpiFollowUpContent = layoutFollowUp.findViewById<TextView>(R.id.glpiFollowUpContent)
                            glpiFollowUpContent.text = Tools.fromHtml(itemFollowUp)
                            glpiTicketFollowUps.addView(layoutFollowUp)
                        }
                    } else {
                        glpiTicketFollowUps.visibility = View.GONE
                    }


                    // Reached only when parsing got this far without an exception.
                    this.show()

                } catch (e: JSONException) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null)

                }
            }


        }, {

        })


    }


    /**
     * Sends a GET to "/helpdesk/" followed by the ticket id, with an empty JSON object, and
     * returns the JSON response.
     */
    fun getHelpDesk(): JSONObject {

        val myHttpConnection = MyHttpConnection(activity)
        return myHttpConnection.apiFulleApps(activity, "GET", "/helpdesk/$idHelpdesk", JSONObject())

    }


}
