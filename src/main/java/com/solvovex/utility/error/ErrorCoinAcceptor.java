/*
 * Turns a result code reported by a machine into user text from the app's string resources. It
 * holds the Context needed to read those resources. Success and 17 give an empty string, several
 * codes share one message, and any unlisted code falls back to the generic error text.
 */
package com.solvovex.utility.error;

import android.content.Context;
import android.text.Html;

import com.evvador.R;

/**
 * The text of the result codes the cash machines report (the TypeError of the error messages).
 */
public class ErrorCoinAcceptor {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int OCCUPATION_BY_OTHER = 3;
    public static final int CANCEL_SHORT_SHORTAGE = 9;
    public static final int CHANGE_SHORTAGE = 10;
    public static final int EXCLUSIVE_ERROR = 11;
    public static final int AUTO_RECOVERY_FAILURE = 13;
    public static final int NOT_CONNECTED = 23;
    public static final int PROGRAM_INNER_ERROR = 99;

    protected final Context ctx;

    public ErrorCoinAcceptor(Context ctx) {
        this.ctx = ctx;
    }

    public String getString(int code) {
        switch (code) {
            case SUCCESS:
            // 17 is handled like SUCCESS and yields no text.
            case 17:
                return "";
            case CANCEL:
                return ctx.getString(R.string.cancel_1);
            case OCCUPATION_BY_OTHER:
                // The resource is parsed as HTML and flattened to plain text, so any tags in it
                // are dropped from the result.
                return Html.fromHtml(ctx.getString(R.string.coin_acceptor_occupy_by_other)).toString();
            case CANCEL_SHORT_SHORTAGE:
            // Both shortage codes fall through to the same incomplete-payment message.
            case CHANGE_SHORTAGE:
                return ctx.getString(R.string.incomplete_payment);
            case EXCLUSIVE_ERROR:
                return Html.fromHtml(ctx.getString(R.string.coin_acceptor_exclusive_error_transaction)).toString();
            case AUTO_RECOVERY_FAILURE:
                return ctx.getString(R.string.error_occured_transaction);
            case NOT_CONNECTED:
                return ctx.getString(R.string.cashkeeper_error_connection);
            default:
                // Any code with no case above, 2 or PROGRAM_INNER_ERROR for instance, lands here.
                return ctx.getString(R.string.coin_acceptor_error);
        }
    }
}
