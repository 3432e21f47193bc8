package com.evvador.http;

import android.content.Context;

import com.evvador.R;

/**
 * The text shown for the error name an API refusal carries in "message". Names without a text of
 * their own get the generic retry message.
 */
public class MyHttpConnectionError {

    public static String getErrorAPI(Context ctx, String message) {
        switch (String.valueOf(message)) {
            case "CODE_ERR_REFERENCE_USED":
                return ctx.getString(R.string.error_reference_used);
            case "CODE_ERR_EXPIRED":
                return ctx.getString(R.string.error_expired_account);
            case "CODE_ERR_NOT_VALID":
                return ctx.getString(R.string.error_entry);
            default:
                return ctx.getString(R.string.error_retry);
        }
    }

    /**
     * A client's fields: its mail, phone and names.
     */
    public static String getErrorClientAPI(Context ctx, String message) {
        switch (String.valueOf(message)) {
            case "CODE_ERR_MAIL_USED":
                return ctx.getString(R.string.error_mail_used);
            case "CODE_ERR_PHONE_USED":
                return ctx.getString(R.string.error_phone_number_used);
            case "CODE_ERR_MAIL_NOT_VALID":
                return ctx.getString(R.string.invalid_email);
            case "CODE_ERR_PHONE_NOT_VALID":
                return ctx.getString(R.string.error_phone_number);
            case "CODE_ERR_NOT_VALID":
                return ctx.getString(R.string.error_name_client_required);
            default:
                return getErrorAPI(ctx, message);
        }
    }

    public static String getErrorDataLevel(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    public static String getErrorHelpDeskAPI(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    public static String getErrorPointOfSaleAPI(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    /** The message of an answer: an error name gets its text, the server's own words are shown as they are. */
    public static String getMessageAPI(Context ctx, String message) {
        return message == null || message.isEmpty() || message.startsWith("CODE_") ? getErrorClientAPI(ctx, message) : message;
    }
}
