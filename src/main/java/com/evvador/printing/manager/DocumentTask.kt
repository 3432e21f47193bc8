/*
 * Turns accumulated HTML markup into a Bitmap. Callers append body markup to htmlStringbuilder,
 * and getBitmapDocument wraps it in a fixed style sheet and rasterizes it with Html2Bitmap at the
 * width the caller asks for.
 */
package com.evvador.printing.manager

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import com.ctk.sdk.PosApiHelper
import com.zalsavel.html2bitmap.Html2Bitmap
import com.zalsavel.html2bitmap.Html2BitmapConfigurator
import com.zalsavel.html2bitmap.content.WebViewContent
import com.starmicronics.starioextension.ICommandBuilder

class DocumentTask(
    val context: Context,
    val iCommandBuilder: ICommandBuilder,
    val posApiHelper: PosApiHelper?
) {
    val htmlStringbuilder: StringBuilder = StringBuilder()
    val rows: ArrayList<DocumentTaskRow>
    val TAG = "DocumentTask"

    init {
        rows = ArrayList()
    }

    /**
     * Rebuilt on each read, so it includes everything appended to htmlStringbuilder so far. The
     * style sheet sets bold 22px div text, larger h1–h3 sizes and a bottom-border divider class.
     */
    private val html: String
        private get() = "<html><style>div{font-weight:bold !important;font-size:22px !important;line-height: 150%;}" +
                ".divider{border-bottom:1px solid #000}" +
                ".monospace{font-family: monospace;font-weight:bold !important;}" +
                " .h1 {font-size:35px !important;}" +
                ".h2 {font-size:30px !important;}" +
                ".h3 {font-size:28px !important;font-family: monospace;}</style><body>" + htmlStringbuilder + "</body><html>"

    fun getBitmapDocument(width: Int): Bitmap{
        // The configureWebView hook has an empty body, so no WebView settings are changed before
        // rendering.
        val configurator: Html2BitmapConfigurator = object : Html2BitmapConfigurator() {
            override fun configureWebView(webview: WebView){

            }
        }

        // Uses the application context rather than the caller's Context for the rendering.
        return Html2Bitmap.Builder()
            .setContext(context.applicationContext)
            .setBitmapWidth(width)
            .setConfigurator(configurator)
            .setContent(WebViewContent.html(html)).build().bitmap

    }

}
