// Stand-in for the Crossfader widget's UI helpers (com.mikepenz:crossfader), not served.
package com.mikepenz.crossfader.util;

import android.content.Context;

public final class UIUtils {
    private UIUtils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
