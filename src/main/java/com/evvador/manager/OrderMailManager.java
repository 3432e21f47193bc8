/*
 * Asks for an email address in a prompt and posts the order's id with that address to the API
 * while a progress dialog is shown. The prompt is prefilled with the client's address when the
 * order has a client with a non-empty address. Both callbacks of the async task go through
 * handlePostOrderMail, which closes the progress dialog and shows one toast whose text depends on
 * the outcome.
 */
package com.evvador.manager;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.Order;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsule le comportement d'envoi la commande par mail.
 */
public class OrderMailManager {

    protected static String TAG = OrderMailManager.class.getSimpleName();
    private final Context ctx;
    private final Order current;
    /**
     * Set each time OK is pressed in the prompt, and dismissed by handlePostOrderMail when the
     * request ends.
     */
    private ProgressDialog progressDialog;

    public OrderMailManager(Context ctx, Order current) {
        Debug.d(TAG, "OrderMailManager is called");
        this.ctx = ctx;
        this.current = current;
    }

    public void sendMail() {
        Debug.d(TAG, "sendMail() is called");
        String clientMail = null;
        // clientMail stays null when the order has no client or the client's address is empty, and
        // null is then passed to the prompt as its initial value.
        if (this.current.getClient() != null && !this.current.getClient().getMail().isEmpty())
            clientMail = this.current.getClient().getMail();

        new PromptDialog(this.ctx, R.string.send_by_mail, clientMail, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0) {
            @Override
            public boolean onOkClicked(String mail, boolean dataCheckBox1) {
                Debug.d("MyDialog", "onOkClicked is called");
                Debug.d("MyDialog", "mail = " + mail);
                progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
                progressDialog.show();
                new ApiFulleAppsAsyncTask(getContext()) {
                    @Override
                    public void onError() {
                        // A null response tells handlePostOrderMail that the request failed, so it
                        // shows the connection error toast.
                        handlePostOrderMail(null);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        handlePostOrderMail(response);
                    }
                }.executeRoutine(new ApiFulleApps(ctx).postOrderMail(current.getId(), mail), null);
                return true;
            }
        }.show();
    }

    private void handlePostOrderMail(JSONObject response) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // On a response, the toast shows the server's "message" mapped through
        // MyHttpConnectionError.getMessageAPI. A response without that key throws JSONException,
        // which falls back to the retry message.
        if (response != null) {
            try {
                Toast.makeText(ctx.getApplicationContext(), MyHttpConnectionError.getMessageAPI(ctx, response.getString("message")), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx.getApplicationContext(), R.string.error_internet_ok, Toast.LENGTH_SHORT).show();
        }
    }
}
