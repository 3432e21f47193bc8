// Stand-in for the iMin device SDK's cash box control (com.imin.library), not served. The cash
// box is a device: it opens on request.
package com.imin.library;

import android.content.Context;

public final class IminSDKManager {
    private IminSDKManager() {
    }

    public static void opencashBox() {
    }

    /** The Android 13 devices open the box through the context's device service. */
    public static void opencashBox(Context context) {
    }
}
