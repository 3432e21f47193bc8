package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvador.R;

/**
 * Side pane of the online orders screen: the order page bundled in the assets, filled by the
 * script the screen hands to load(). A script given before the page has loaded runs once it has.
 */
public class OrderOverviewFragment extends Fragment {

    private WebView webViewOrder;
    private boolean pageLoaded;
    private String pending;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_overview, container, false);
        webViewOrder = v.findViewById(R.id.webViewOrder);
        webViewOrder.getSettings().setJavaScriptEnabled(true);
        webViewOrder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view != webViewOrder) return;
                pageLoaded = true;
                if (pending != null) {
                    view.loadUrl(pending);
                    pending = null;
                }
            }
        });
        pageLoaded = false;
        webViewOrder.loadUrl("file:///android_asset/my-order/commande.html");
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webViewOrder = null;
        pageLoaded = false;
    }

    public void load(String javascript) {
        if (webViewOrder != null && pageLoaded) webViewOrder.loadUrl(javascript);
        else pending = javascript;
    }
}
