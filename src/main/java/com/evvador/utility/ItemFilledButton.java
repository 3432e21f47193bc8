package com.evvador.utility;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.button.MaterialButton;

/**
 * A filled button of the home and payment bars (sale methods, favourite payment means): a label,
 * an icon and a background colour; onClick may be null.
 */
public class ItemFilledButton {
    public static final String TAG = "ItemFilledButton";
    private final View rootView;
    private final MaterialButton btnView;

    public ItemFilledButton(Activity activity, String name, int iconRes, int color, Runnable onClick) {
        btnView = new MaterialButton(activity);
        int margin = Math.round(4 * activity.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, 0, margin, 0);
        btnView.setLayoutParams(params);
        btnView.setText(name);
        // The tag holds the label, as on ItemOutlinedButton.
        btnView.setTag(name);
        if (iconRes > 0)
            btnView.setIconResource(iconRes);
        if (Color.alpha(color) > 0) {
            btnView.setBackgroundTintList(ColorStateList.valueOf(color));
            // Dark backgrounds get white text and icon, light ones black.
            int textColor = ColorUtils.calculateLuminance(color) < 0.5 ? Color.WHITE : Color.BLACK;
            btnView.setTextColor(textColor);
            btnView.setIconTint(ColorStateList.valueOf(textColor));
        }
        if (onClick != null)
            btnView.setOnClickListener(v -> onClick.run());
        rootView = btnView;
    }

    public MaterialButton getBtnView() {
        return btnView;
    }

    public View getRootView() {
        return rootView;
    }
}
