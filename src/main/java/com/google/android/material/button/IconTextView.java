package com.google.android.material.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.evvador.R;

/**
 * A text preceded by an icon-font glyph. The glyph is the string the layout gives as app:icon
 * (one of the fa_* glyph strings), drawn with the FontAwesome font.
 */
public class IconTextView extends LinearLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final TextView iconView;
    private final TextView textView;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new TextView(context);
        iconView.setTypeface(ResourcesCompat.getFont(context, R.font.fontawesome_font_v5_9_0));
        int glyph = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "icon", 0);
        if (glyph != 0) {
            iconView.setText(glyph);
        }
        textView = new TextView(context);
        int gap = Math.round(4 * getResources().getDisplayMetrics().density);
        textView.setPadding(gap, 0, 0, 0);
        addView(iconView);
        addView(textView);
    }

    /** Colours the glyph with a colour resource. */
    public void setIconColor(int colorRes) {
        iconView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** Size in sp of the text and its glyph. */
    public void setTextSize(float size) {
        iconView.setTextSize(size);
        textView.setTextSize(size);
    }

    /** Style of the text: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public void setTypeface(int style) {
        textView.setTypeface(Typeface.defaultFromStyle(style));
    }
}
