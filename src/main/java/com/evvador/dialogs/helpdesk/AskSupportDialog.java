package com.evvador.dialogs.helpdesk;

import android.content.Context;
import android.text.InputType;

import com.evvador.R;
import com.evvador.asynctask.HelpdeskCreateTask;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.PromptDoubleDialog;

import org.json.JSONObject;

/**
 * Asks the support for help: a subject and a message sent as a helpdesk ticket. Before the device
 * is registered (an expired licence at login) it goes with the account's key.
 */
public class AskSupportDialog extends PromptDoubleDialog {

    /**
     * The category of a ticket written by the user; the connection test sends 0, a device enquiry 2.
     */
    public static final int CATEGORY_QUESTION = 1;

    private final Context ctx;
    private final int category;
    private final String userKey;

    public AskSupportDialog(Context ctx) {
        this(ctx, null);
    }

    public AskSupportDialog(Context ctx, String userKey) {
        this(ctx, CATEGORY_QUESTION, "", "", userKey);
    }

    public AskSupportDialog(Context ctx, int category, String title, String content) {
        this(ctx, category, title, content, null);
    }

    private AskSupportDialog(Context ctx, int category, String title, String content, String userKey) {
        super(ctx, ctx.getString(R.string.support_ask), ctx.getString(R.string.support_subject), ctx.getString(R.string.comment), title, content,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.ctx = ctx;
        this.category = category;
        this.userKey = userKey;
    }

    /**
     * Sends the ticket; the dialog closes once the back office has it.
     */
    @Override
    public boolean onOkClicked(String title, String content) {
        if (title.trim().isEmpty() || content.trim().isEmpty()) {
            AlertView.showError(R.string.error_field_required, ctx);
            return false;
        }
        new HelpdeskCreateTask(ctx, category, title, content, userKey) {
            @Override
            public void onSuccess(JSONObject response) {
                dismiss();
            }
        }.execute();
        return false;
    }
}
