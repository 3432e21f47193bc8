package com.evvador.presentations.internals;

import java.util.Locale;

/**
 * Constants of the customer display.
 */
public class PresentationConstant {

    /**
     * Displays made by screen sharing and remote support software, which are not a customer
     * display.
     */
    private static final String[] DISTANT_SOFTWARES = {"teamviewer", "anydesk", "rustdesk", "vysor", "scrcpy", "remote", "overlay"};

    public static boolean isDistantSofware(String displayName) {
        String name = displayName.toLowerCase(Locale.ROOT);
        for (String software : DISTANT_SOFTWARES)
            if (name.contains(software))
                return true;
        return false;
    }
}
