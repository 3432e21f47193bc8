// Stand-in for the HTML-to-bitmap helper's WebView settings hook (com.zalsavel.html2bitmap), not
// served.
package com.zalsavel.html2bitmap;

import android.webkit.WebView;

public class Html2BitmapConfigurator {
    public void configureWebView(WebView webview) {
    }
}
