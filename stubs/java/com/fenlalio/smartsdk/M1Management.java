// Stand-in for the payment terminal SDK's contactless (Mifare) reader (com.fenlalio.smartsdk), not
// served. The reader is a device: bound at once, it detects no card, so no UID is read.
package com.fenlalio.smartsdk;

import android.content.Context;

public class M1Management {
    private static final M1Management INSTANCE = new M1Management();

    public static M1Management getInstance() {
        return INSTANCE;
    }

    public void bind(Context context, Runnable onBound) {
        onBound.run();
    }

    public void unbind(Context context) {
    }

    public void open(int timeoutMs) {
    }

    public boolean detect(int timeoutMs) {
        return false;
    }

    public String readUid(int timeoutMs) {
        return null;
    }

    public void close(int timeoutMs) {
    }
}
