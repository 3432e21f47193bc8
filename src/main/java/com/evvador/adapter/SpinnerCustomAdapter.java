/*
 * Builds a new icon-and-label row on every call, ignoring convertView, and uses the same row for
 * the closed spinner and its drop-down list. The icon is the text of a string resource drawn in
 * the typeface from FontManager.getFontAwesome.
 */
package com.evvador.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.tools.FontManager;

import java.util.List;

/**
 * Spinner whose entries are a label after an icon of the icon font (a string resource such as
 * fa_icon_information), the same row open and closed.
 */
public class SpinnerCustomAdapter extends ArrayAdapter<SpinnerCustomAdapter.Item> {

    public SpinnerCustomAdapter(Context context, List<Item> items) {
        // Resource id 0 is passed because getView builds its rows in code and never inflates one.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Turns 8 dp into pixels with the screen density; a density of 2.0 gives 16 px, used
        // around the row and between icon and label.
        int padding = Math.round(8 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        TextView icon = new TextView(getContext());
        icon.setTypeface(FontManager.getFontAwesome(getContext()));
        // icon is an int, so setText takes it as a string resource id and shows that string.
        icon.setText(item.icon);
        icon.setPadding(0, 0, padding, 0);
        TextView label = new TextView(getContext());
        label.setText(item.label);
        row.addView(icon);
        row.addView(label);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public static class Item {
        public final String label;
        public final int icon;

        public Item(String label, int icon) {
            this.label = label;
            this.icon = icon;
        }
    }
}
