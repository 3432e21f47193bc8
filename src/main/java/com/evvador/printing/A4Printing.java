/*
 * Prints a ticket as a page. It asks the server for the ticket by id, takes a URL and a title from
 * the first entry of the response's "list", loads that URL in an offscreen WebView and, once the
 * page finishes, sends it to the system print manager. Colour, duplex, paper size, orientation and
 * margins are read from stored preferences at that moment. Failures to fetch or parse the ticket
 * show a sync error toast, while print-side failures are only logged.
 */
package com.evvador.printing;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.preferences.PrintAttributesConstant;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;

import java.text.NumberFormat;

import org.json.JSONObject;

public class A4Printing {

    public static final String TAG = "A4Printing";

    private final Activity activity;
    private final long idTicket;
    // Keeps the WebView of a pending print from being collected before its page finishes loading.
    private static WebView printWebView;

    public A4Printing(Activity activity, long idTicket) {
        this.activity = activity;
        this.idTicket = idTicket;
    }

    public void doWebViewPrint() {
        // An id of zero or less returns silently, with no request and no toast.
        if (idTicket <= 0) {
            return;
        }
        ApiFulleAppsAsyncTask task = new ApiFulleAppsAsyncTask(activity) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // An empty list or a missing url or r_ticket field throws JSONException, which
                    // the catch turns into the same toast as a network error.
                    JSONObject jsonObject = response.getJSONArray("list").getJSONObject(0);
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("r_ticket");
                    A4Printing.this.execute(url, title);
                } catch (Exception e) {
                    Toast.makeText(A4Printing.this.activity.getApplicationContext(), R.string.error_synchronize, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                Toast.makeText(A4Printing.this.activity.getApplicationContext(), R.string.error_synchronize, Toast.LENGTH_SHORT).show();
            }
        };
        // The request runs behind a progress dialog, and its outcome arrives in the two callbacks
        // above.
        task.executeRoutine(new ApiFulleApps(activity).getTicketByID(idTicket), new ProgressDialog(activity, activity.getString(R.string.is_handling)));
    }

    /**
     * Can also be called directly with a ready URL and title, skipping the server request.
     */
    public void execute(final String url, final String title) {
        Debug.d(TAG, "doWebViewPrint() is called");
        AnalyticsManager.INSTANCE.addCustomAnalytic(activity, title, "print_a4");

        WebView webView = new WebView(activity);
        // Each new print replaces the held WebView, so only the latest pending one is kept here.
        printWebView = webView;
        // Printing waits for onPageFinished so the adapter sees the loaded page. WebView may call
        // it more than once for one load, for instance after a redirect, and only the first call
        // starts a print job.
        webView.setWebViewClient(new WebViewClient() {

            private boolean printStarted;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (printStarted) {
                    return;
                }
                printStarted = true;
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(title);

                if (printManager != null) {

                    PrintAttributes.Builder aPrintAttributes = new PrintAttributes.Builder();
                    aPrintAttributes.setColorMode(LocalPreferenceManager.getInstance(activity).getInteger("GoogleCloudPrintColor", 1));
                    // The stored integer, default 4, indexes listGoogleCloudPrint; a value outside
                    // the array throws ArrayIndexOutOfBoundsException inside this callback.
                    PrintAttributes.MediaSize aMediaSize = PrintAttributesConstant.listGoogleCloudPrint[LocalPreferenceManager.getInstance(activity).getInteger(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, 4)];
                    aPrintAttributes.setDuplexMode(LocalPreferenceManager.getInstance(activity).getInteger("GoogleCloudPrintDoubleFace", 1));
                    // Only the exact text "Paysage" makes the paper landscape; any other value,
                    // including an unset one, gives portrait.
                    if (LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintOrientation", "Portrait").equals("Paysage")) {
                        aMediaSize = aMediaSize.asLandscape();
                    } else {
                        aMediaSize = aMediaSize.asPortrait();
                    }
                    Debug.d(TAG, "mediaSize = " + aMediaSize.getId());
                    final String marginTop = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginTop", "0");
                    final String marginLeft = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginLeft", "0");
                    final String marginRight = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginRight", "0");
                    final String marginBottom = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginBottom", "0");
                    // The test is on text, so only four literal "0" strings give no margins; "0.0"
                    // or an empty string goes through conversion instead and ends up as 0 mils.
                    if (marginTop.equals("0") && marginLeft.equals("0") && marginRight.equals("0") && marginBottom.equals("0")) {
                        aPrintAttributes.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
                    } else {
                        // The order left, top, right, bottom matches the Margins constructor, and
                        // each value is rounded to whole mils.
                        float[] values = convertMarginsMillimeterToMils(new String[]{marginLeft, marginTop, marginRight, marginBottom});
                        aPrintAttributes.setMinMargins(new PrintAttributes.Margins(Math.round(values[0]), Math.round(values[1]), Math.round(values[2]), Math.round(values[3])));
                    }

                    aPrintAttributes.setMediaSize(aMediaSize);
                    try {
                        // An IllegalStateException from print is only logged.
                        printManager.print(title, printAdapter, aPrintAttributes.build());
                    } catch (IllegalStateException e) {
                        Debug.e(TAG, e.getMessage());
                    }
                }
                // Clears the static reference only while it still points at this view, so a newer
                // print started meanwhile keeps its WebView held.
                if (printWebView == view) {
                    printWebView = null;
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.loadUrl(url);
    }

    /**
     * Converts millimetre strings to mils, thousandths of an inch, at 39.37 per millimetre: "5"
     * gives 196.85, later rounded to 197. The default locale's NumberFormat reads a leading number
     * and ignores trailing text, so "5mm" also gives 5. Null, empty or unparseable entries stay 0.
     */
    private float[] convertMarginsMillimeterToMils(String[] margins) {
        float[] out = {0, 0, 0, 0};
        float[] milsMargins = {0, 0, 0, 0};
        for (int i = 0; i < margins.length; i++) {
            String aMargin = margins[i];
            if (aMargin != null && !aMargin.isEmpty()) {
                try {
                    out[i] = NumberFormat.getInstance().parse(aMargin).floatValue();
                    // out only holds the parsed millimetres; just the converted array is returned.
                    milsMargins[i] = (float) (out[i] * 39.37);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return milsMargins;
    }

}
