/*
 * Holds the settings of the Renvovex family's machines. The constructor hands the JSON object to
 * ReadWritePreference, then caches three integers from it: forced payment, capacity and priority.
 * setWidgetParameters writes those three keys and re-reads them, so the getters match the JSON.
 */
package com.solvovex.renvovex;

import com.solvovex.utility.preference.PreferenceFieldConstant;
import com.solvovex.utility.preference.ReadWritePreference;

import org.json.JSONObject;

/**
 * Settings of the cash recycler: those of every machine, the connected user and the options of
 * its widget (forced payment, capacity per denomination, priority).
 */
public class PreferenceManagerRenvovex extends ReadWritePreference {

    /**
     * Cached copies of JSON values. Each is 0 when its key is absent or not numeric, as optInt
     * gives.
     */
    private int forcePayment;
    private int maxCapacity;
    private int priority;

    public PreferenceManagerRenvovex(JSONObject preferences) {
        super(preferences);
        // Must come after super, which swaps a null object for an empty one, so these reads never
        // hit null.
        getAllPreferences();
    }

    @Override
    public void getAllPreferences() {
        forcePayment = preferences.optInt(PreferenceFieldConstant.FORCEPAYMENT.toString());
        maxCapacity = preferences.optInt(PreferenceFieldConstant.MAXCAPACITY.toString());
        priority = preferences.optInt(PreferenceFieldConstant.PRIORITY.toString());
    }

    public void setUserConnected(String user) {
        // Written straight into the shared JSON object. getUserConnected reads it live, so no
        // re-read is needed.
        put(PreferenceFieldConstant.USERCONNECTED, user);
    }

    public void setWidgetParameters(int forcePayment, int maxCapacity, int priority) {
        put(PreferenceFieldConstant.FORCEPAYMENT, forcePayment);
        put(PreferenceFieldConstant.MAXCAPACITY, maxCapacity);
        put(PreferenceFieldConstant.PRIORITY, priority);
        // Re-read so the cached fields match what was just written. Without it the getters would
        // keep returning the old values.
        getAllPreferences();
    }

    public int getForcePayment() {
        return forcePayment;
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    public int getPriority() {
        return priority;
    }
}
