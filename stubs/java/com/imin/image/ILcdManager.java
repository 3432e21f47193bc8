// Stand-in for the iMin customer LCD SDK (com.imin.image), not served. The LCD is a device: it
// accepts the text and bitmaps it is sent.
package com.imin.image;

import android.content.Context;
import android.graphics.Bitmap;

public class ILcdManager {
    private static ILcdManager instance;

    public static synchronized ILcdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ILcdManager();
        }
        return instance;
    }

    public void sendLCDString(String text) {
    }

    public void sendLCDBitmap(Bitmap bitmap) {
    }
}
