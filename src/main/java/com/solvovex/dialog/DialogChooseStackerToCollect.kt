/*
 * Shows a cancelable dialog with a three-column grid of the given stackers and reports which one
 * the user taps. The init block inflates the layout, attaches a DenominationRecyclerAdapter that
 * calls back into this dialog, and then sizes the window. A tap reaches getDenominationClicked,
 * which passes the stacker on to getChosenStacker, and each subclass implements that. The context
 * must be an Activity because the adapter receives it cast to one.
 */
package com.solvovex.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.DenominationRecyclerAdapter
import com.solvovex.utility.cash.Stacker

abstract class DialogChooseStackerToCollect(val ctx : Context,
                                    val listDenomination : List<Stacker>) : Dialog(ctx),
    DenominationRecyclerAdapter.CallbackDenominationRecyclerAdapterClicked {
    private val TAG = "DialogChooseStackerToCollect"
    private lateinit var recyclerView : RecyclerView
    private lateinit var adapter : DenominationRecyclerAdapter

    private fun setRatio(){
        window?.also { window ->
            val size = Point()
            window.windowManager.defaultDisplay.getSize(size)
            val params = window.attributes
            // The resource holds a whole percentage, so 80 becomes 0.8, and a 1080 px wide display
            // gives a dialog 864 px wide.
            val ratio : Float = ctx.resources.getInteger(R.integer.width_dialog_percent) / 100f
            params.width = (size.x * ratio).toInt() // percentage of screen width
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            params.gravity = Gravity.CENTER
            params.dimAmount = (0.5).toFloat()
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.y = 5
            window.attributes = params
        }
    }

    override fun getDenominationClicked(stacker: Stacker?) {
        // A null stacker from the adapter throws here instead of reaching the subclass.
        getChosenStacker(stacker!!)
    }

    abstract fun getChosenStacker(chosenStacker : Stacker)


    init {
        setCancelable(true)
        setContentView(R.layout.dialog_choose_stacker_to_collect)

        recyclerView = findViewById(R.id.denominationRecyclerView)
        // A context that is not an Activity throws ClassCastException here, during construction.
        adapter = DenominationRecyclerAdapter(ctx as Activity, listDenomination, this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(ctx, 3, RecyclerView.VERTICAL, false)
        adapter.notifyItemRangeInserted(0, listDenomination.size)
        // The window is sized last, after the content view and the grid are in place.
        setRatio()
    }
}
