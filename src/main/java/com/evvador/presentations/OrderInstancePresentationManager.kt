/*
 * Switches the configured secondary display between an order presentation and a home presentation,
 * which are both created on the same display. Each public call that needs the display first runs
 * `getPresentation`, which keeps trying to create the missing presentations until both exist.
 * Order-related calls (`refresh` with a non-empty ticket, `refreshCashRecycler`, `setWeight`)
 * dismiss the home view and then show the order view before forwarding their data. `refresh` with
 * no ticket lines only shows the home view, and hiding the order view is left to
 * `dismissPresentation(true)`. `setSelectedItem` neither switches views nor creates them, so it
 * does nothing until an earlier call has built the order presentation.
 */
package com.evvador.presentations

import android.content.Context
import android.view.Display
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.presentations.internals.HomePresentation
import com.evvador.presentations.internals.OrderPresentation
import com.evvador.utility.Debug

class OrderInstancePresentationManager(val ctx: Context) {

    private var mOrderPresentation: OrderPresentation? = null
    private var mHomePresentation: HomePresentation? = null
    val TAG: String = "OrderPresentationManager"

    private var presentationDisplayName: String = ""

    init {
        Debug.d(TAG, "init() is called")
    }

    /**
     * Each branch calls `show` only when that presentation is not already showing. A failure is
     * logged rather than thrown.
     */
    private fun notifyDisplay(showOrder: Boolean) {
        getPresentation(ctx)
        try {
            if (showOrder && mOrderPresentation != null) {
                if (!mOrderPresentation!!.isShowing) {
                    Debug.d(TAG, "mOrderPresentation.show()")
                    mOrderPresentation!!.show()
                }
            }
            if (!showOrder && mHomePresentation != null) {
                if (!mHomePresentation!!.isShowing) {
                    Debug.d(TAG, "mHomePresentation.show()")
                    mHomePresentation!!.show()
                }
            }
        } catch (ex: Exception) {
            // Couldn't show presentation.  Display was removed in the meantime.
            Debug.e(TAG, "Couldn't show presentation!  Display was removed in the meantime.", ex)
        }
    }

    fun refresh(ticketToEdit: NoteTicket?) {
        // A null ticket and a ticket with no details are treated alike, and both lead to the home
        // view.
        if (ticketToEdit != null && ticketToEdit.details.isNotEmpty()) {
            // The home view is dismissed before the order view is shown, so the two are not shown
            // at the same time.
            dismissPresentation(false)
            notifyDisplay(true)
            mOrderPresentation?.refresh(ticketToEdit)
        } else {
            notifyDisplay(false)
        }
    }

    fun refreshCashRecycler(
        cashRecyclerLine1: String, cashRecyclerAmount: Float,
        cashRecyclerLine2: String
    ) {
        dismissPresentation(false)
        notifyDisplay(true)

        mOrderPresentation?.let {
            Debug.d(TAG, "refreshCashRecycler() is called")
            // The change argument is always passed as 0.0f here.
            it.refreshCashRecycler(cashRecyclerLine1, cashRecyclerAmount, cashRecyclerLine2, 0.0f)
        }
    }

    fun setWeight(kilos: Float) {
        dismissPresentation(false)
        notifyDisplay(true)

        mOrderPresentation?.setWeight(kilos)
    }

    /**
     * This does not call `getPresentation` or `notifyDisplay`, so it has no effect while
     * mOrderPresentation is null.
     */
    fun setSelectedItem(newOrder: OrderDetail) {
        mOrderPresentation?.setSelectedItem(newOrder)
    }

    private fun getPresentation(ctx: Context) {
        Debug.d(TAG, "getPresentation() is called")
        //if the presentation already exists, don't recreate a new one.
        if (mOrderPresentation != null && mHomePresentation != null) {
            return
        }
        presentationDisplayName = LocalPreferenceManager.getInstance(ctx).getString(
            LocalPreferenceConstant.VFDName, ""
        )
        // An empty stored name means no customer display is configured, so both presentations stay
        // null and every later call repeats this check.
        if (presentationDisplayName.length == 0) {
            return
        }
        val presentationDisplay: Display? =
            PresentationInstanceManager.getDisplayByName(ctx, presentationDisplayName)
        if (presentationDisplay != null) {
            if (mOrderPresentation == null) {
                Debug.d(TAG, "OrderPresentation() is called")
                mOrderPresentation =
                    OrderPresentation(ctx, presentationDisplay)
            }
            if (mHomePresentation == null) {
                Debug.d(TAG, "HomePresentation() is called")
                mHomePresentation =
                    HomePresentation(ctx, presentationDisplay)
            }
        }
    }

    /**
     * The flag selects exactly one target. True dismisses only the order view, and false dismisses
     * only the home view. A presentation that is null or not showing is skipped.
     */
    fun dismissPresentation(hideOrder: Boolean) {
        if (hideOrder && mOrderPresentation != null) {
            if (mOrderPresentation!!.isShowing) {
                Debug.d(TAG, "mOrderPresentation.dismiss()")
                mOrderPresentation!!.dismiss()
            }
        }
        if (!hideOrder && mHomePresentation != null) {
            if (mHomePresentation!!.isShowing) {
                Debug.d(TAG, "mHomePresentation.dismiss()")
                mHomePresentation!!.dismiss()
            }
        }
    }
}
