package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The app's modal wait dialog: a spinner under an optional title, subtitle and icon, and no
 * button. It stays until the task that showed it dismisses it.
 */
public class ProgressDialog extends MyDialog {

    private final ImageView iconView;

    public ProgressDialog(Context ctx, CharSequence title) {
        super(ctx, paddedLayout(ctx), Gravity.CENTER);
        LinearLayout layout = (LinearLayout) getView();
        iconView = new ImageView(ctx);
        iconView.setVisibility(View.GONE);
        layout.addView(iconView);
        layout.addView(new ProgressBar(ctx));
        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);
        setNeutralVisibility(View.GONE);
        setTitle(title);
    }

    /**
     * The content frame of the app's small dialogs: a vertical, centred layout with a 16dp margin.
     */
    static LinearLayout paddedLayout(Context ctx) {
        LinearLayout layout = new LinearLayout(ctx);
        int padding = Math.round(16 * ctx.getResources().getDisplayMetrics().density);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    /**
     * Shows the icon of what is being waited for (a payment terminal, the multipos server...).
     */
    public ProgressDialog withIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }
}
