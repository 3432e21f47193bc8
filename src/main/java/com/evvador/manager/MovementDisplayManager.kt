/*
 * Builds cashflow rows, one per payment mean, from data fetched by GetCashflowTask.
 * displayMovements() runs the task and, on success, inflates a row for each item with
 * displayMovement(). Each row is appended to the given layout and also kept in views. Each row
 * shows today's amount and date, the running amount, and an automatic-output checkbox. The
 * checkbox and amount visibility depend on the caller's flag, a user permission and whether cash
 * fund is enabled. getAllForCashflow() separately lists the static cashflow payment means followed
 * by those stored in the database.
 */
package com.evvador.manager

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evvador.R
import com.evvador.asynctask.multipos.GetCashflowTask
import com.evvador.database.CashFundHelper
import com.evvador.datas.Service
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.MovementConstant
import com.evvador.datas.payment.PaymentMean
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class MovementDisplayManager {

    var views: ArrayList<View> = ArrayList()

    companion object {
        var TAG = "MovementDisplayManager"
    }

    class MovementDisplayItem(
        @field:Expose @field:SerializedName("a") var paymentMean: PaymentMean,
        @field:Expose @field:SerializedName("e") var service: Service, @field:Expose @field:SerializedName("b") var today: Float,
        @field:Expose @field:SerializedName("c") var sold: Float,
        @field:Expose @field:SerializedName("d") var automaticOutput: Boolean
    )

    /**
     * Static entries always come first in the result. The !! throws if the database helper returns
     * null.
     */
    fun getAllForCashflow(ctx: Context): ArrayList<PaymentMean> {
        val paymentMeans = ArrayList<PaymentMean>()
        paymentMeans.addAll(MovementConstant.getStaticforOutputCashflow(ctx))
        paymentMeans.addAll(MyApplication.getInstance().database.paymentMeanHelper.get(false)!!)
        return paymentMeans
    }

    /**
     * Rows are added to the layout but existing children are not removed, so calling this again
     * appends another set. On error nothing is shown and views keeps its earlier contents.
     */
    fun displayMovements(ctx: Activity, linearlayoutMovements: LinearLayout, displayCheckbox: Boolean) {
        object : GetCashflowTask(null) {
            override fun onSuccess(movementDisplayItems: ArrayList<MovementDisplayItem>) {
                // The list is replaced rather than cleared, so a list obtained from an earlier
                // call stays unchanged.
                views = ArrayList()

                for (movementDisplayItem in movementDisplayItems) {
                    views.add(displayMovement(
                        ctx,
                        linearlayoutMovements,
                        movementDisplayItem,
                        displayCheckbox
                    ))
                }
            }

            override fun onError(code: String) {
            }
        }.launch(
            ctx,
            0
        )
    }

    private fun displayMovement(
        ctx: Context,
        linearlayoutMovements: LinearLayout,
        movement: MovementDisplayItem,
        displayCheckbox: Boolean
    ): View {
        // The view is inflated with no parent, so it is only attached when addView runs below.
        val view = View.inflate(ctx, R.layout.view_cashflow, null)
        val checkBoxforAutomaticOutput: CheckBox = view.findViewById(R.id.checkBoxforAutomaticOutput)
        val imageView: ImageView? = view.findViewById(R.id.imageViewforMovement)
        val linearLayoutForMovementSold: LinearLayout = view.findViewById(R.id.linearLayoutForMovementSold)
        val currency: String = MerchantAccount.getInstance().currency.symbol
        val textViewForMovementName: TextView = view.findViewById(R.id.textViewForMovementName)
        val soldTextView: TextView = view.findViewById(R.id.textViewForMovementSold)

        val todayTextView: TextView? = view.findViewById(R.id.textViewForToday)
        val textViewForMovementToday: TextView = view.findViewById(R.id.textViewForMovementToday)
        textViewForMovementName.text = movement.paymentMean.name
        // The today label is optional in the layout. Without it, the today amount and date are not
        // filled in.
        if (todayTextView != null) {
            textViewForMovementToday.text =
                (Tools.roundDecimals(ctx, movement.today).toString() +currency)
            try {
                val df: SimpleDateFormat = SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault())
                // The service date gets a midnight time appended before parsing with
                // Tools.DEFAULT_DATE_PATTERN. If parsing fails, the error is logged and the date
                // label keeps its layout text.
                val dateBegin = df.parse(movement.service.getDate() + " 00:00:00")

                todayTextView.text = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                    .format(dateBegin)
            } catch (e: ParseException) {
                Debug.e(TAG, "ParseException " + e.message)
            }
        }
        if (imageView != null) {
            imageView.setImageResource(movement.paymentMean.ressource)
        }
        soldTextView.text = (Tools.roundDecimals(ctx, movement.sold).toString() +
                currency)
        linearlayoutMovements.addView(view)
        // Amounts are masked with "-" only in checkbox mode and only for users lacking permission
        // 4. Outside checkbox mode the box is forced checked and hidden.
        if (displayCheckbox) {
            if (!MyApplication.getInstance().userLogManager.hasPermission(4)) {
                textViewForMovementToday.text = "-"
                soldTextView.text = "-"
            }
            checkBoxforAutomaticOutput.visibility = View.VISIBLE
            checkBoxforAutomaticOutput.isChecked = movement.automaticOutput
        } else {
            checkBoxforAutomaticOutput.isChecked = true
            checkBoxforAutomaticOutput.visibility = View.GONE
        }
        // This check runs last, so a disabled cash fund hides the amount section and the checkbox
        // even when checkbox mode made it visible.
        if (CashFundHelper.isEnable(ctx)) {
            linearLayoutForMovementSold.visibility = View.VISIBLE
        } else {
            linearLayoutForMovementSold.visibility = View.GONE
            checkBoxforAutomaticOutput.visibility = View.GONE
        }

        return view
    }

}
