/*
 * Shows a dialog whose WebView embeds a Typeform form for one of four features. The init block
 * configures the WebView and picks the form id from the companion constants. It then builds an
 * inline HTML page that passes the reseller name, reseller support mail and account mail as hidden
 * fields, and loads that page. Only the negative button stays visible, and it closes the dialog.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.utility.Debug

/**
 * All setup runs at construction. MerchantAccount must already hold a reseller, because its id is
 * read with !!, which throws a NullPointerException when it is null.
 */
class TypeFormDialog(context: Context, type: TypeFormEnum) : MyDialog(context, View.inflate(context, R.layout.dialog_webview, null)) {


    init {
        // Reseller id 1 selects the DIRECT form of each pair, and any other id selects the RESALER
        // form.
        val isDirectFormulaire = MerchantAccount.getInstance().resaler!!.id == 1L

        val webView =  findViewById<WebView>(R.id.webView)
        webView.webChromeClient = WebChromeClient()
        // JavaScript and DOM storage are enabled because the widget is drawn by the embed script
        // that the page loads.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Caching is off, so each opening fetches the page resources again.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieManager.getInstance().setAcceptCookie(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val resaler = MerchantAccount.getInstance().resaler.name
        val resaler_mail = MerchantAccount.getInstance().resaler.supportMail
        val account_mail = MerchantAccount.getInstance().mail

        // The choice has two levels: the enum picks the pair and the reseller flag picks within
        // it. For example, fidelity with reseller id 1 gives TYPEFORM_FIDELITY_DIRECT.
        val form_code = if (type == TypeFormEnum.webshop)
            if (isDirectFormulaire) TYPEFORM_WEBSHOP_DIRECT else TYPEFORM_WEBSHOP_RESALER
        else if (type == TypeFormEnum.fidelity)
            if (isDirectFormulaire) TYPEFORM_FIDELITY_DIRECT else TYPEFORM_FIDELITY_RESALER
        else if (type == TypeFormEnum.reserve)
            if (isDirectFormulaire) TYPEFORM_RESERVE_DIRECT else TYPEFORM_RESERVE_RESALER
        else if (type == TypeFormEnum.deliverect)
            if (isDirectFormulaire) TYPEFORM_DELIVERECT_DIRECT else TYPEFORM_DELIVERECT_RESALER
        else
            ""

        // Generate HTML to return TypeForm
        val data = ("<!DOCTYPE html>" +
                "<html " +
                "xmlns=\"http://www.w3.org/1999/xhtml\" " +
                "xmlns:v=\"urn:schemas-microsoft-com:vml\" " +
                "xmlns:o=\"urn:schemas-microsoft-com:office:office\">" +
                "<head>" +
                "<meta content=\"text/html;charset=UTF-8\" http-equiv=\"Content-Type\">" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" +
                "</head>" +
                "<body>" +
                "<div style=\"padding:8px;\">" +
                "<div data-tf-widget=\"" + form_code + "\" " +
                "data-tf-hidden=\"resaler=" + resaler + ",resaler_mail=" + resaler_mail + ",account_mail=" + account_mail + "\" " +
                "style=\"min-width:400px;width:100%;height:600px;\"></div>" +
                "<script src=\"https://embed.typeform.com/next/embed.js\"></script>" +
                "</div></body></html>")

        Debug.d("MyDialog", "urlForm = $form_code")
        Debug.d("MyDialog", "data = $data")

        // The HTML is loaded as inline data with no base URL, so the absolute embed script URL is
        // the only outside resource it names.
        webView.loadDataWithBaseURL(null, data, null, "UTF-8", null)

        // With neutral and positive hidden, the negative button is the only way out, and it
        // dismisses the dialog.
        setNeutralVisibility(View.GONE)
        setPositiveVisibility(View.GONE)

        setNegativeListener{ this.dismiss() }
    }


    /**
     * Form ids, one direct and one reseller per feature, used only as the data-tf-widget value.
     */
    companion object {
        // FORMS WEBSHOP
        val TYPEFORM_WEBSHOP_DIRECT = "E0f9FHva"
        val TYPEFORM_WEBSHOP_RESALER = "t2IBsTh0"

        // FORMS FIDELITY
        val TYPEFORM_FIDELITY_DIRECT = "d0Vhjknb"
        val TYPEFORM_FIDELITY_RESALER = "AkQLL3CT"

        // FORMS RESERVE
        val TYPEFORM_RESERVE_DIRECT = "ELo5aTkX"
        val TYPEFORM_RESERVE_RESALER = "AvWByRgh"

        // FORMS DELIVERECT
        val TYPEFORM_DELIVERECT_DIRECT = "u23t5dyI"
        val TYPEFORM_DELIVERECT_RESALER = "m2e8LPlx"
    }

    enum class TypeFormEnum {
        webshop, fidelity, deliverect, reserve
    }
}
