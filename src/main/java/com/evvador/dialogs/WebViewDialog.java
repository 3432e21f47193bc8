/*
 * Shows either a remote page or a given HTML string inside a modal with a single confirm button,
 * which dismisses the dialog and then calls the subclass's onValid. JavaScript is enabled and a
 * WebAppInterface is exposed to the page as "Android".
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.R;

/**
 * Modale permettant d'afficher une webview dans une petite boite de dialogue modale
 */
public abstract class WebViewDialog extends MyDialog {
    protected static String TAG = "WebViewDialog";
    
    private final WebView webView ;

    public WebViewDialog(Activity context, String data ){
        // An empty url makes the main constructor render data as HTML.
        this(context, "", data );
    }

    public WebViewDialog(Activity context, String url , String data ) {
        super( context, View.inflate(context, R.layout.dialog_webview, null), R.string.valid, R.string.back, R.string.back);

        // The negative and neutral buttons are hidden, leaving only the confirm button.
        setNegativeVisibility(View.GONE) ;

        webView = findViewById( R.id.webView );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Pages can call Android.showToast, whose body does nothing.
        webView.addJavascriptInterface(new WebAppInterface(context), "Android");

        // Transparent so the dialog's own background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        setNeutralVisibility(View.GONE) ;

        setPositiveListener( v -> {
            dismiss();
            onValid();
        } );

        // A null or empty url falls back to rendering data as UTF-8 HTML with an empty base URL.
        if( !(url == null || url.isEmpty()) ){
            webView.loadUrl( url );
        } else {
            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        }

    }

    public abstract void onValid() ;

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context context) {
            mContext = context;
        }

        /** Called from the web page; does nothing. */
        @JavascriptInterface
        public void showToast(String toast) {
        }
    }

}
