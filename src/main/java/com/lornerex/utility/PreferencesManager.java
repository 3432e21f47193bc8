package com.lornerex.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CCV terminal settings, kept by the app as one string (JSON): the terminal's IP address and
 * port, and whether the day is closed on the terminal with the till's end of day. An empty or
 * unreadable string means nothing is set.
 */
public class PreferencesManager {
    private static final String IP = "ip";
    private static final String PORT = "port";
    private static final String CLOSE_DAY_AUTOMATICALLY = "closeDayAutomatically";

    private final JSONObject preferences;

    public PreferencesManager(String preferences) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(preferences == null || preferences.isEmpty() ? "{}" : preferences);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.preferences = parsed;
    }

    /** The settings as the string to keep; an empty IP gives "" (the terminal is not set up). */
    public static String toPreferences(String ip, String port, boolean closeDayAutomatically) {
        if (ip == null || ip.trim().isEmpty())
            return "";
        try {
            return new JSONObject().put(IP, ip.trim()).put(PORT, port == null ? "" : port.trim())
                    .put(CLOSE_DAY_AUTOMATICALLY, closeDayAutomatically).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getIp() {
        return preferences.optString(IP, "");
    }

    public String getPort() {
        return preferences.optString(PORT, "");
    }

    public boolean isCloseDayAutomatically() {
        return preferences.optBoolean(CLOSE_DAY_AUTOMATICALLY, false);
    }
}
