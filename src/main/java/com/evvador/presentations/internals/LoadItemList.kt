/*
 * Builds an HTML table of order lines by filling asset templates with each detail's name,
 * quantity, comment and price. loadItems renders the top-level details in reverse order and fills
 * each detail's %SUBDETAIL% slot with the output of loadSubItems for its attributes. loadSubItems
 * recurses into nested attributes and appends them after their parent line. Both methods open
 * their template asset again on every call.
 */
package com.evvador.presentations.internals

import android.content.Context

import com.evvador.R
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug

import java.io.IOException

class LoadItemList (private val context: Context){

    companion object{
        const val TAG = "LoadItemList"
    }

    init {
        Debug.d(TAG, "LoadItemList")
    }

    @Throws(IOException::class)
    fun loadItems(details: List<OrderDetail>): String {
        val `is` = context.assets.open("presentations/detail_screen_html.html")
        val htmlTemplate = `is`.bufferedReader().use { it.readText() }
        var list = ""
        // Reversed, so the last detail in the list becomes the first table row.
        for (detail in details.reversed()) {
            var line = htmlTemplate
            line = line.replace("%NAME%", detail.getShortName())
            line = line.replace("%COMMENT%", detail.comment)
            line =
                if (detail.comment.isEmpty()) line.replace("%COMMENT_STYLE%","display:none")
                else line.replace("%COMMENT_STYLE%", "")
            line = line.replace(
                "%QTY%",
                if (detail.quantity.toDouble() == detail.getQuantity().toInt().toDouble())
                    String.format("%d", detail.quantity.toInt())
                else String.format("%s", detail.quantity)
            )
            line =
                if (detail.isFree) line.replace("%PRICE%", context.getString(com.evvador.R.string.free))
                else line.replace(
                    "%PRICE%",
                    Tools.roundDecimals(context, detail.getTotalLineAmount(true)) + MerchantAccount.getInstance().currency.symbol
                )
            line = line.replace("%SUBDETAIL%", loadSubItems(detail.attributes))
            list += line
        }
        // Each filled template is only a fragment, so the joined rows are wrapped in one table
        // element.
        return "<table>$list</table>"
    }

    @Throws(IOException::class)
    private fun loadSubItems(details: List<OrderDetail>): String{
        val `is` = context.assets.open("presentations/subdetail_screen_html.html")
        val htmlTemplate = `is`.bufferedReader().use { it.readText() }
        var list = ""
        for (detail in details) {
            var line = htmlTemplate
            line = line.replace("%NAME%", detail.getShortName())
            line = line.replace(
                "%QTY%",
                if (detail.quantity.toDouble() == detail.getQuantity().toInt().toDouble())
                    String.format("%d", detail.quantity.toInt())
                else String.format("%s", detail.quantity)
            )
            line = line.replace("%COMMENT%", detail.comment)
            line =
                if (detail.comment.isEmpty()) line.replace("%COMMENT_STYLE%","display:none")
                else line.replace("%COMMENT_STYLE%", "")
            // Sub-lines never show a price.
            line = line.replace("%PRICE%", "")
            // Nested attributes are appended after the line rather than inserted into it
            line += loadSubItems(detail.attributes)
            list += line
        }
        return list
    }
}
