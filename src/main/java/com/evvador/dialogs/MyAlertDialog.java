package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.concurrent.Callable;

/**
 * A message with a title and an OK button. OK closes it, then runs onClose when there is one.
 * Callers may relabel the buttons and show the other two with their own actions.
 */
public class MyAlertDialog extends MyDialog {

    public static final String TAG = "MyAlertDialog";

    private final TextView textView;
    private final ImageView imageView;

    public MyAlertDialog(int title, int message, Context ctx, Callable<?> onClose) {
        this(ctx.getString(title), ctx.getString(message), ctx, false, onClose);
    }

    public MyAlertDialog(int title, CharSequence message, Context ctx, Callable<?> onClose) {
        this(ctx.getString(title), message, ctx, false, onClose);
    }

    public MyAlertDialog(CharSequence title, CharSequence message, Context ctx, Callable<?> onClose) {
        this(title, message, ctx, false, onClose);
    }

    /**
     * With cancelable, a tap outside or back also closes it (without onClose).
     */
    public MyAlertDialog(CharSequence title, CharSequence message, Context ctx, Callable<?> onClose, boolean cancelable) {
        this(title, message, ctx, false, onClose);
        setCancelable(cancelable);
    }

    /**
     * With html, the message is read as HTML (the help texts).
     */
    public MyAlertDialog(CharSequence title, CharSequence message, Context ctx, boolean html, Callable<?> onClose) {
        this(ctx, ProgressDialog.paddedLayout(ctx), onClose);
        setTitle(title);
        textView.setText(html && message != null ? Tools.fromHtml(message.toString()) : message);
    }

    private MyAlertDialog(Context ctx, LinearLayout layout, Callable<?> onClose) {
        super(ctx, layout, R.string.ok, R.string.back, R.string.action_cancel, Gravity.CENTER);
        imageView = new ImageView(ctx);
        imageView.setVisibility(View.GONE);
        layout.addView(imageView);
        textView = new TextView(ctx);
        textView.setTextSize(16);
        layout.addView(textView);
        setNegativeVisibility(View.GONE);
        setPositiveListener(v -> {
            dismiss();
            if (onClose != null) {
                try {
                    onClose.call();
                } catch (Exception e) {
                    Debug.e(TAG, "onClose " + e.getMessage());
                }
            }
        });
    }

    public TextView getTextView() {
        return textView;
    }

    public void setImageView(int drawableRes) {
        imageView.setImageResource(drawableRes);
        imageView.setVisibility(View.VISIBLE);
    }
}
