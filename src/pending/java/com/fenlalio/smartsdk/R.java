package com.fenlalio.smartsdk;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 2131099883;
        public static final int colorPrimary = 2131099902;
        public static final int colorPrimaryDark = 2131099904;

        private color() {}
    }

    public static final class string {
        public static final int app_name = 2132017591;

        private string() {}
    }
}
