package com.evvador.tools;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;

/**
 * The icon font the fa_* glyph strings are drawn with.
 */
public class FontManager {

    public static Typeface getFontAwesome(Context context) {
        return ResourcesCompat.getFont(context, FontAwesome.INSTANCE.getFontRes());
    }
}
