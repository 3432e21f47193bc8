/*
 * Drives a secondary-display screen while an order is being paid. onCreate inflates
 * presentation_payment and sizes the root to the display when the device check is true. It then
 * binds the payment-mean views before calling the inherited initViews. Each refresh pushes a full
 * snapshot of client, order lines, payment list, total and change into the screen. The client,
 * details, total and change go to CommonPresentation helpers, and only the payment block is drawn
 * here. refresh must follow onCreate because these views are lateinit.
 */
package com.evvador.presentations.internals

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evvador.R
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.datas.payment.Movement
import com.evvador.presentations.CommonPresentation
import com.evvador.tools.Tools
import com.evvador.utility.PaymentArrayList
import com.branono.devicerecognizer.POSDevices
import java.util.ArrayList

class PaymentPresentation(context: Context?, display: Display) : CommonPresentation(context, display) {

    /**
     * These views are lateinit, so any refresh before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var LinearLayoutSelectedPaymentMean: LinearLayout
    private lateinit var ImageViewSelectedPaymentMean: ImageView
    private lateinit var TextViewSelectedPaymentMeanName: TextView
    private lateinit var TextViewSelectedPaymentMeanPrice: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_payment)
        // Same Solralio sizing as the order screen: the root is pinned to the display's full pixel
        // size.
        if (POSDevices.isSolralio()) {
            val windowManager = display
            val size = Point()
            windowManager.getSize(size)
            findViewById<View>(R.id.layout).setLayoutParams(FrameLayout.LayoutParams(size.x, size.y))
        }


        TextViewSelectedPaymentMeanName = findViewById(R.id.TextViewSelectedPaymentMeanName)
        TextViewSelectedPaymentMeanPrice = findViewById(R.id.TextViewSelectedPaymentMeanPrice)
        ImageViewSelectedPaymentMean = findViewById(R.id.ImageViewSelectedPaymentMean)
        LinearLayoutSelectedPaymentMean = findViewById(R.id.LinearLayoutSelectedPaymentMean)

        initViews()
    }

    fun refresh(client: Client?, details: ArrayList<OrderDetail>, payments: PaymentArrayList?, dynamicTotalTTC: Float, change: Float) {
        showClient(client)
        setDetails(details)
        // Only element 0 of the list is displayed, and a null or empty list hides the whole
        // payment-mean block instead.
        if (payments != null && !payments.isEmpty()) {
            showLastSelectedPayment(payments[0])
        } else {
            LinearLayoutSelectedPaymentMean.visibility = LinearLayout.GONE
        }
        setTotal(dynamicTotalTTC)
        setChange(change)
    }

    private fun showLastSelectedPayment(movement: Movement) {
        LinearLayoutSelectedPaymentMean.visibility = LinearLayout.VISIBLE

        // The icon, name and amount all come from this one movement, and the amount is rounded
        // with the currency symbol appended without a space.
        ImageViewSelectedPaymentMean.setImageResource(movement.paymentMean.ressource)
        TextViewSelectedPaymentMeanName.text = movement.paymentMean.name
        TextViewSelectedPaymentMeanPrice.text =
            Tools.roundDecimals(context, movement.sum) + MerchantAccount.instance.currency.symbol
    }

    companion object {
        const val TAG = "PaymentPresentation"
    }
}
