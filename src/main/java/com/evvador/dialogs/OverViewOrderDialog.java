/*
 * Displays one order's details in a full-width dialog fragment by loading a bundled HTML page into
 * a WebView and injecting the order as JSON. newInstance stores the layout, button label and order
 * id in the arguments. onCreateView restores the id and activity, wires the buttons, then loads
 * the page. When the page finishes loading, GetOrderTask fetches the order, keeps it for the print
 * button, and passes its JSON to the page's displayJson function, while page scripts can raise
 * toasts through the object exposed as "Android".
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvador.R;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.datas.Order;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

/**
 * Show order detail with one page
 */
public class OverViewOrderDialog extends MyDialogFragment {
    public static final String TAG = "OverViewOrderDialog";

    protected Activity activity;
    private WebView webViewOrder;
    private long idOrder;

    /**
     * Stays null until the fetch that follows page load completes; the print button reads whatever
     * it holds at click time.
     */
    private Order order;

    /**
     * Layout, button settings and idOrder go into the arguments; activity is held in a field
     * set here.
     */
    public static OverViewOrderDialog newInstance(Activity context, long idOrder) {
        OverViewOrderDialog frag = new OverViewOrderDialog();
        Bundle args = new Bundle();

        args.putInt("layout", R.layout.fragment_order_overview);
        args.putInt("negative", R.string.back);
        args.putBoolean("full_width", true);
        args.putLong("idOrder", idOrder);

        frag.setArguments(args);
        // The id is kept both in the arguments and in the field, because only the arguments
        // survive the fragment being recreated by the system.
        frag.idOrder = idOrder;
        frag.activity = context;

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");
        // After recreation the activity field is empty, so the hosting activity is used instead.
        if (activity == null) activity = getActivity();
        // The id from the arguments wins, and the current field value is the default when the key
        // is absent.
        if (getArguments() != null) idOrder = getArguments().getLong("idOrder", idOrder);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setPositiveVisibility(View.GONE);
        setNeutralButton(R.string.print);
        setNeutralListener(vv -> {
            // Prints the order field as it is when the button is clicked, which is filled only
            // once the page has loaded and the fetch has returned.
            PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService ->
                    printService.order(this.order));
        });

        try {
            // If the printer lookup throws, the error is only logged and the neutral button's
            // visibility is left as it was.
            setNeutralVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Order) ? View.VISIBLE : View.GONE);
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }


        setNegativeVisibility(View.VISIBLE);
        setNegativeListener(vv -> {
            dismiss();
        });

        // Use WebView to show order data
        webViewOrder = v.findViewById(R.id.webViewOrder);
        // JavaScript must be enabled for the injected displayJson call and the "Android" interface
        // to work.
        webViewOrder.getSettings().setJavaScriptEnabled(true);

        webViewOrder.setWebChromeClient(new WebChromeClient());
        // This client is replaced by the one set below, which is the one that handles page events.
        webViewOrder.setWebViewClient(new WebViewClient());

        WebAppInterface webAppInterface = new WebAppInterface(activity);
        webViewOrder.addJavascriptInterface(webAppInterface, "Android");

        webViewOrder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Debug.d(TAG, "onPageStarted url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Debug.d(TAG, "onPageFinished url = " + url);
                // Fetch the order and hand it to the page
                new GetOrderTask(activity, idOrder){
                    @Override
                    public void onPostRequest(Order order) {
                        OverViewOrderDialog.this.order = order;
                        // The order JSON is inlined as an object literal argument, giving for
                        // example displayJson({"id":5,...}).
                        String javascript = "javascript:displayJson(" + OverViewOrderDialog.this.order.getJsonObject().toString() + ")";
                        Debug.d("GetOrderTask", "loadUrl method " + javascript);
                        OverViewOrderDialog.this.webViewOrder.loadUrl(javascript);
                    }
                }.execute();
            }
        });


        // The page is loaded only after the client is set, so its onPageFinished is caught.
        webViewOrder.loadUrl("file:///android_asset/my-order/commande.html");

        return v;
    }


    /**
     * Exposed to page scripts as "Android" and holds only a context, not the fragment.
     */
    private static class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Only methods marked with this annotation can be called from page JavaScript.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }

    }
}
