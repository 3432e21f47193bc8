// Stand-in for the card payment SDK's log channels (com.zalsavel.android.commons.util), not served.
package com.zalsavel.android.commons.util;

public final class Log {
    public static final Log analytics = new Log("analytics");

    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        android.util.Log.d(tag, message);
    }
}
