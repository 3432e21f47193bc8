// Stand-in for the Ciontek terminal printer SDK (com.ctk.sdk), not served. The printer is a
// device: it queues the text and bitmaps of a job after PrintInit and prints them on PrintStart,
// which returns 0 (printed) or -1 (nothing to print).
package com.ctk.sdk;

import android.graphics.Bitmap;

public class PosApiHelper {
    private static PosApiHelper instance;

    private int queued;

    public static synchronized PosApiHelper getInstance() {
        if (instance == null) {
            instance = new PosApiHelper();
        }
        return instance;
    }

    public int PrintInit() {
        queued = 0;
        return 0;
    }

    public int PrintStr(String text) {
        queued++;
        return 0;
    }

    public int PrintBmp(Bitmap bitmap) {
        queued++;
        return 0;
    }

    public int PrintStart() {
        if (queued == 0) {
            return -1;
        }
        queued = 0;
        return 0;
    }
}
