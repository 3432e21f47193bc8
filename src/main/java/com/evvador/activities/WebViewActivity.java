/*
 * Decides on creation whether the URL leaves the app or is shown here. A missing URL ends the
 * screen at once. Unless force_webview is set, an ACTION_VIEW intent is tried first, and only when
 * no app takes it are the toolbar and web view built in code. The webView field stays null when
 * the page went elsewhere, so back handling checks it before walking the page history.
 */
package com.evvador.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evvador.utility.Debug;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Opens the page of the extra URL (back office, help centre, subscription, agenda): in the
 * device's browser when there is one, else, or with the extra force_webview, in a web view under
 * a toolbar whose back closes the page.
 */
public class WebViewActivity extends MyAppCompatActivity {

    private static final String TAG = "WebViewActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        if (url == null) {
            finish();
            return;
        }
        if (!getIntent().getBooleanExtra("force_webview", false)) {
            try {
                // startActivity throws ActivityNotFoundException when no installed app handles
                // ACTION_VIEW for this URI; the catch then falls through to the in-app web view.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Finishing keeps this empty screen from staying under the browser.
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                Debug.d(TAG, "no browser: " + e.getMessage());
            }
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        MaterialToolbar toolbar = new MaterialToolbar(this);
        layout.addView(toolbar);
        webView = new WebView(this);
        // A height of 0 with weight 1 makes the web view take all the height the toolbar leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is only the host part of the URL, and is null when the URL has none.
            getSupportActionBar().setTitle(Uri.parse(url).getHost());
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen at once, whatever page history there is.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
