package com.evvador.activities.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvador.R;

/**
 * Pages of the tabbed room and booking screens. Their tabs are custom views made by
 * TabBookingItem.
 */
public class SectionsPagerAdapter {

    /**
     * The custom view of a tab: its name in white on a rounded label of the given colour. The label
     * is the view with id tab_text, whose background's alpha the screen changes to show the
     * selected tab.
     */
    public static class TabBookingItem {
        public final View view;

        public TabBookingItem(int index, String name, String colorHex, Context context) {
            TextView text = new TextView(context);
            text.setId(R.id.tab_text);
            text.setTag(index);
            text.setText(name);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(colorHex));
            background.setCornerRadius(padding);
            text.setBackground(background);
            view = text;
        }
    }
}
