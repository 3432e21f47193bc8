/*
 * Shows a licence-switch preview in a WebView and performs the switch on confirmation. The
 * constructor immediately posts to /licences/basic with preview set to 1, and the dialog is shown
 * only if the reply's code is above 1, with its html field loaded. The positive button first
 * resets the printer helper, then posts to the same path without the preview flag, and calls the
 * subclass's onSwitched when the code is above 0. Both tasks show the shared progress dialog and
 * hand their two steps to Observable.Companion.fromCallable. Failures are reported through
 * AlertView.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SwitchLicenceDialog extends MyDialog {

    public static final String TAG = "SwitchLicenceDialog";

    private WebView webView;
    private Activity activity;
    private ProgressDialog progressDialog;

    SwitchLicenceDialog(Activity activity) {
        super(activity, new WebView(activity), R.string.valid, R.string.back, R.string.view_offers);

        this.activity = activity;
        progressDialog = new ProgressDialog(activity, null);

        // The WebView passed to super is the dialog's view; JavaScript is enabled so the loaded
        // preview HTML can run scripts.
        webView = (WebView) getView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        setNeutralVisibility(View.GONE);
        setNegativeListener(view -> dismiss());
        // The dialog is not dismissed here, so it stays open while the switch request runs;
        // onSwitched is the only success outcome.
        setPositiveListener(v -> {
            new SwithLicenceTask().execute();
        });

        new PreviewSwithLicenceTask().execute();
    }

    private class SwithLicenceTask {

        protected void execute() {
            progressDialog.setTitle(activity.getString(R.string.is_handling));
            progressDialog.show();
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        /**
         * A failure to reset the printer helper is only logged and does not stop the licence
         * request.
         */
        protected JSONObject doInBackground() {
            try {
                MyApplication.getInstance().getDatabase().printerHelper.reset();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
            MyHttpConnection myHttpConnection = new MyHttpConnection(activity);
            JSONObject data = new JSONObject();
            return myHttpConnection.apiFulleApps(activity, "POST", "/licences/" + "basic", data);
        }

        /**
         * A null result gives the synchronise error, and a missing code or message key gives the
         * retry error. A code of 0 or below shows the server's message. Returns null as the Unit
         * value.
         */
        protected Unit onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result != null) {
                Debug.e(TAG, result.toString());
                try {
                    int code = result.getInt("code");
                    if (code > 0) {
                        onSwitched();
                    } else {
                        AlertView.showAlert(activity.getString(R.string.error), result.getString("message"), activity, null);
                    }
                } catch (JSONException e) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }
            } else {
                AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_synchronize), activity, null);
            }
            return null;
        }
    }

    private class PreviewSwithLicenceTask {

        protected void execute() {
            progressDialog.setTitle(activity.getString(R.string.is_handling));
            progressDialog.show();
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        /**
         * Returns null if the preview flag can't be added, which onPostExecute reports as the
         * synchronise error.
         */
        protected JSONObject doInBackground() {
            MyHttpConnection myHttpConnection = new MyHttpConnection(activity);
            JSONObject data = new JSONObject();
            try {
                data.put("preview", String.valueOf(1));
                return myHttpConnection.apiFulleApps(activity, "POST", "/licences/" + "basic", data);
            } catch (JSONException e) {
                return null;
            }
        }

        protected Unit onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result != null) {
                Debug.e(TAG, result.toString());
                try {
                    int code = result.getInt("code");
                    // The preview needs a code of 2 or more, while the switch accepts 1 or more.
                    // With code 1 the preview path shows the server message instead of the page.
                    if (code > 1) {
                        webView.loadData(result.getString("html"), "text/html", "UTF-8");
                        show();
                    } else {
                        AlertView.showAlert(activity.getString(R.string.error), result.getString("message"), activity, null);
                    }
                } catch (JSONException e) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }
            } else {
                AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_synchronize), activity, null);
            }
            return null;
        }
    }

    public abstract void onSwitched();

}
