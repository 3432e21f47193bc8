// Stand-in for the card payment SDK's list row (com.zalsavel.ui.components.listitem), not served:
// a leading text and a trailing icon; an interactive row is clickable.
package com.zalsavel.ui.components.listitem;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OttoListItemComponent extends LinearLayout {
    private final TextView leading;
    private final ImageView trailing;
    private int trailingIconDrawable;
    private int trailingPrimaryTexAppearance;
    private ListItemTypes listItemType = ListItemTypes.STATIC;

    public OttoListItemComponent(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        leading = new TextView(context);
        trailing = new ImageView(context);
        addView(leading, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(trailing);
    }

    public String getLeadingPrimaryText() {
        return leading.getText().toString();
    }

    public void setLeadingPrimaryText(String text) {
        leading.setText(text);
    }

    public int getTrailingIconDrawable() {
        return trailingIconDrawable;
    }

    public void setTrailingIconDrawable(int drawableRes) {
        trailingIconDrawable = drawableRes;
        trailing.setImageResource(drawableRes);
    }

    public int getTrailingPrimaryTexAppearance() {
        return trailingPrimaryTexAppearance;
    }

    public void setTrailingPrimaryTexAppearance(int styleRes) {
        trailingPrimaryTexAppearance = styleRes;
    }

    public ListItemTypes getListItemType() {
        return listItemType;
    }

    public void setListItemType(ListItemTypes type) {
        listItemType = type;
        setClickable(type == ListItemTypes.INTERACTIVE);
    }
}
