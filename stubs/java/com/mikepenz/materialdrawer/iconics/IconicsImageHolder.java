// Stand-in for materialdrawer-iconics' IconicsImageHolder (com.mikepenz:materialdrawer-iconics),
// not served: an ImageHolder of the served MaterialDrawer that draws an icon-font icon with the
// served Iconics' IconicsDrawable, tinted with the drawer's icon colours.
package com.mikepenz.materialdrawer.iconics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.holder.ImageHolder;

public class IconicsImageHolder extends ImageHolder {
    private final IIcon icon;

    public IconicsImageHolder(IIcon icon) {
        super();
        this.icon = icon;
    }

    @Override
    public boolean applyTo(ImageView imageView, String tag) {
        imageView.setImageDrawable(new IconicsDrawable(imageView.getContext(), icon));
        return true;
    }

    @Override
    public Drawable decideIcon(Context context, ColorStateList iconColor, boolean tint, int paddingDp) {
        IconicsDrawable drawable = new IconicsDrawable(context, icon);
        if (iconColor != null) {
            drawable.setColorList(iconColor);
        }
        return drawable;
    }
}
