/*
 * Builds a two-button dialog around a single TextView. The public constructors create the view and
 * hand it, wrapped in a padded layout, to MyDialog, then set the title and message. Both buttons
 * dismiss before calling the subclass callback, so a callback that opens another dialog does so
 * after this one is dismissed.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evvador.R;

/**
 * A question with two answers: the valid button closes it and runs onValid, the cancel button
 * closes it and runs onCancel.
 */
public abstract class ConfirmDialog extends MyDialog {

    private final TextView textView;

    public ConfirmDialog(int validText, int cancelText, CharSequence title, CharSequence message, Context ctx) {
        this(validText, cancelText, title, message, ctx, false);
    }

    /**
     * With warning, the message is shown in the error colour.
     */
    public ConfirmDialog(int validText, int cancelText, CharSequence title, CharSequence message, Context ctx, boolean warning) {
        // The TextView is created here and passed on because the private constructor must call
        // super first and still needs to keep the same view in its field.
        this(ctx, new TextView(ctx), validText, cancelText);
        setTitle(title);
        textView.setText(message);
        if (warning)
            textView.setTextColor(ContextCompat.getColor(ctx, R.color.dark_red));
    }

    private ConfirmDialog(Context ctx, TextView textView, int validText, int cancelText) {
        // MyDialog receives the padded wrapper as its content, not the TextView; the message stays
        // reachable through the field.
        super(ctx, wrap(ctx, textView), validText, cancelText, R.string.action_cancel, Gravity.CENTER);
        this.textView = textView;
        // setTextSize with a bare number uses sp, so this is 16 sp.
        textView.setTextSize(16);
        setPositiveListener(v -> {
            dismiss();
            onValid();
        });
        setNegativeListener(v -> {
            dismiss();
            onCancel();
        });
    }

    private static View wrap(Context ctx, TextView textView) {
        LinearLayout layout = ProgressDialog.paddedLayout(ctx);
        layout.addView(textView);
        return layout;
    }

    public TextView getTextView() {
        return textView;
    }

    public abstract void onValid();

    public abstract void onCancel();
}
