package com.evvador.manager;

import android.content.Context;

/**
 * Tells the tills and tablets (screens of at least 720 dp on their short side), which run in
 * landscape, from the phones and small tablets, which run in portrait.
 */
public class OrientationManager {

    public static boolean isLandscape720p(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }
}
