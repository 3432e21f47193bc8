/*
 * Shows a payment screen on the customer display and keeps it up to date. updatePresentation
 * creates a PaymentPresentation the first time it is asked to show, on the display named by the
 * VFDName preference, and then shows or dismisses it. The refresh methods pass ticket data and
 * cash-recycler text to that presentation. They do nothing until updatePresentation(ctx, true) has
 * managed to create it.
 */
package com.evvador.presentations

import android.content.Context
import android.view.Display

import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.clients.Client
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.presentations.internals.PaymentPresentation
import com.evvador.utility.Debug
import com.evvador.utility.PaymentArrayList

class PaymentInstancePresentationManager() {
    val TAG = "PaymentPresentationManager"
    private var mPresentation: PaymentPresentation? = null
    private var presentationDisplayName = ""

    fun updatePresentation(ctx: Context, show: Boolean) {
        Debug.d(TAG, "updatePresentation() is called")
        Debug.d(TAG, "show = $show")
        // A presentation is created only when show is true. If the preference is empty or no
        // display matches, mPresentation stays null and the next call with show = true tries
        // again.
        if (show && mPresentation == null) {
            getPresentation(ctx)
        }

        notifyDisplay(show)
    }

    /**
     * Unpacks the client, details, payments, dynamic total and change from the ticket. It has the
     * same effect as calling the five-argument overload with those values.
     */
    fun refresh(ticketToEdit: NoteTicket) {
        mPresentation?.refresh(
                ticketToEdit.client,
                ticketToEdit.details,
                ticketToEdit.payments,
                ticketToEdit.dynamicTotalTTC,
                ticketToEdit.change
        )
    }

    fun refresh(
            client: Client?,
            details: ArrayList<OrderDetail>,
            payments: PaymentArrayList?,
            dynamicTotalTTC: Float,
            change: Float
    ) {
        mPresentation?.refresh(client, details, payments, dynamicTotalTTC, change)
    }

    fun refreshCashRecycler(
            cashRecyclerLine1: String,
            cashRecyclerAmount: Float,
            cashRecyclerLine2: String,
            change: Float
    ) {
        if (mPresentation != null) {
            Debug.d(TAG, "refreshCashRecycler() is called")
            mPresentation!!.refreshCashRecycler(
                    cashRecyclerLine1,
                    cashRecyclerAmount,
                    cashRecyclerLine2,
                    change
            )
        }
    }

    /**
     * Calling this with show = false before any presentation exists does nothing. Exceptions from
     * show or dismiss are logged and swallowed, for example when the display is removed after the
     * presentation was built.
     */
    private fun notifyDisplay(show: Boolean) {
        try {
            if (mPresentation != null) {
                if (show) {
                    Debug.d(TAG, "presentation.show()")
                    mPresentation!!.show()
                } else {
                    Debug.d(TAG, "presentation.dismiss()")
                    // dismiss keeps the instance, so a later show reuses it on the same Display
                    // without looking the display up again.
                    mPresentation!!.dismiss()
                }
            }
        } catch (ex: Exception) {
            Debug.e(TAG, "Couldn't show presentation!  Display was removed in the meantime.", ex)
        }
    }

    /**
     * Reads the display name from preferences and resolves it through
     * PresentationInstanceManager.getDisplayByName. updatePresentation ignores the return value
     * and relies on the assignment to mPresentation.
     */
    private fun getPresentation(ctx: Context): PaymentPresentation? {
        Debug.d(TAG, "getPresentation() is called")
        presentationDisplayName = LocalPreferenceManager.getInstance(ctx)
                .getString(
                        LocalPreferenceConstant.VFDName,
                        ""
                )
        if (presentationDisplayName.isEmpty()) {
            return null
        }

        val presentationDisplay: Display? =
                PresentationInstanceManager.getDisplayByName(ctx, presentationDisplayName)
        if (presentationDisplay != null) {
            mPresentation = PaymentPresentation(ctx, presentationDisplay)
        }

        return mPresentation
    }
}
