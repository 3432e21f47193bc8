/*
 * Displays one Asset's details and lets the user accept or print it. The init block picks a label
 * by asset type and shows the amount with the merchant currency symbol, the reference and the
 * formatted creation date. It then shows either the used date or the expiration date, depending on
 * isUsed. For an unused asset, the neutral button starts the print service to print it and the
 * positive button dismisses and runs successRunnable. For a used asset, the positive button is
 * hidden and only back remains.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evvador.R
import com.evvador.datas.Asset
import com.evvador.datas.account.MerchantAccount
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.tools.Tools
import org.apache.commons.lang3.StringUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ScAssetDialog(ctx: Context, asset: Asset, successRunnable: Runnable) : MyDialog(ctx, View.inflate(ctx, R.layout.asset_view, null), R.string.valid, R.string.back, R.string.print, Gravity.CENTER) {
    companion object{
        const val TAG = "ScAssetDialog"
    }
    /**
     * A null date gives an empty string; otherwise the date's time value goes through
     * Tools.secondsToString with the full-date pattern, and the first letter of the result is
     * capitalized.
     */
    private fun getDateString(time: Date?): String {
        if (time == null) return ""
        return StringUtils.capitalize(Tools.secondsToString(time.time, Tools.STRING_FULL_DATE_PATTERN))
    }
    init {
        val labelTv = view.findViewById<View>(R.id.name) as TextView
        val amountTv = view.findViewById<View>(R.id.amount) as TextView
        val dateTv = view.findViewById<View>(R.id.date) as TextView
        val dateUsedTv = view.findViewById<View>(R.id.date_used) as TextView
        val dateExpirationTv = view.findViewById<View>(R.id.expiration) as TextView
        val referenceTv = view.findViewById<View>(R.id.reference) as TextView
        val dateUsedLayout = view.findViewById<View>(R.id.date_used_layout) as LinearLayout
        val expirationLayout = view.findViewById<View>(R.id.expiration_layout) as LinearLayout
        // Stored dates and the expiration use two different patterns, so each field must be parsed
        // with its own formatter.
        val format = SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault())
        val dateExpirationFormat = SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault())

        // Type
        if (asset.type == Asset.TYPE_CHECK) {
            // A type matching none of these three branches leaves the label as the layout defined
            // it.
            labelTv.text = ctx.getString(R.string.check_card)
        } else if (asset.type == Asset.TYPE_GIFT_CARD) {
            labelTv.text = asset.name
        } else if (asset.type == Asset.TYPE_ASSET) {
            labelTv.text = ctx.getString(R.string.asset)
        }
        // Amount
        amountTv.text = Tools.roundDecimals(ctx, asset.amount) + MerchantAccount.instance.currency.symbol
        referenceTv.text = asset.reference

        // Date; unparsable dates leave the field unchanged
        try {
            dateTv.text = getDateString(format.parse(asset.date))
        } catch (e: Exception) {
        }

        // Both rows start hidden and exactly one is shown below: a used asset shows its used date,
        // an unused one its expiration.
        expirationLayout.visibility = View.GONE
        dateUsedLayout.visibility = View.GONE

        if (asset.isUsed) {
            dateUsedLayout.visibility = View.VISIBLE
            try {
                dateUsedTv.text = getDateString(format.parse(asset.dateUsed))
            } catch (e: Exception) {
            }
        } else {
            expirationLayout.visibility = View.VISIBLE
            try {
                dateExpirationTv.text = getDateString(dateExpirationFormat.parse(asset.expiration))
            } catch (e: Exception) {
            }
        }
        // Printing is offered only for an unused asset; the service is started asynchronously, and
        // the gift check is printed only once the listener receives a PrintService.
        if (!asset.isUsed) {
            setNeutralVisibility(View.VISIBLE)

            setNeutralListener {
                PrintServiceManager.instance.startService(ctx.applicationContext, object : PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        printService.assetGiftCheck(asset)
                    }
                })
            }
        }

        setNegativeListener {
            this.dismiss()
        }

        if (!asset.isUsed){
            setPositiveListener{
                // The dialog is dismissed first, so successRunnable runs with the dialog already
                // closed.
                this.dismiss()
                successRunnable.run()
            }
        } else {
            setPositiveVisibility(View.GONE)
        }
    }
}
