/*
 * Opens a prompt prefilled with the client's mail. On OK it posts {"mail": address} to
 * /bookings/mail/{booking id} through ApiFulleAppsAsyncTask, with an "is handling" progress
 * dialog. Any answer shows its "message" as a toast via MyHttpConnectionError.getMessageAPI. No
 * answer or an exception shows the connection error toast.
 */
package com.evvador.manager;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.bookings.Booking;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a booking's confirmation by mail: asks the address (the client's by default) and posts it
 * to /bookings/mail/{id}, as orders are mailed.
 */
public class BookingMailManager {

    private static final String TAG = "BookingMailManager";
    private final Context ctx;
    private final Booking booking;

    public BookingMailManager(Context ctx, Booking booking) {
        this.ctx = ctx;
        this.booking = booking;
    }

    public void sendMail() {
        // With no client, or a client whose mail is empty, the prompt starts with null instead of
        // an address.
        String clientMail = booking.getClient() != null && !booking.getClient().getMail().isEmpty() ? booking.getClient().getMail() : null;
        new PromptDialog(ctx, R.string.send_by_mail, clientMail, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0) {
            @Override
            public boolean onOkClicked(String mail, boolean checked) {
                ProgressDialog progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
                JSONObject json = new JSONObject();
                try {
                    // The address is sent as typed; nothing here checks its format.
                    json.put("mail", mail);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                new ApiFulleAppsAsyncTask(ctx) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // getMessageAPI turns an empty message or a "CODE_" name into its text and
                        // shows other text unchanged; "CODE_ERR_MAIL_USED" shows error_mail_used,
                        // and "Mail sent" shows as is.
                        Toast.makeText(ctx.getApplicationContext(), MyHttpConnectionError.getMessageAPI(ctx, response.optString("message")), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError() {
                        // Reached both when the call returned no answer and when it threw.
                        Toast.makeText(ctx.getApplicationContext(), R.string.error_internet_ok, Toast.LENGTH_SHORT).show();
                    }
                }.executeRoutine(new ApiFulleAppsRequest("POST", "/bookings/mail/" + booking.getId(), json), progressDialog);
                return true;
            }
        }.show();
    }
}
