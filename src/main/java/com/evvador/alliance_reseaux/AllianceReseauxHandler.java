package com.evvador.alliance_reseaux;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvador.datas.NoteTicket;
import com.evvador.manager.RequestCodeManager;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The partner booking network's app: a note taken for one of its bookings has that booking
 * (basket) validated in the partner app before the note is cashed; the app answers the activity
 * with RequestCodeManager.VALID_ALLIANCE_RESEAUX_BASKET.
 */
public class AllianceReseauxHandler {

    public static final String TAG = "AllianceReseauxHandler";
    public static final String ACTION_VALID_BASKETS = "com.evvador.alliance_reseaux.VALID_BASKETS";
    public static final String EXTRA_BASKETS = "baskets";

    private final Activity activity;

    public AllianceReseauxHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the partner app is installed.
     */
    public static boolean isAvailable(Context ctx) {
        return new Intent(ACTION_VALID_BASKETS).resolveActivity(ctx.getPackageManager()) != null;
    }

    /**
     * The bookings of the note to validate: its booking, with the amount to cash.
     */
    public static JSONArray getValidateBaskets(NoteTicket ticket) {
        JSONArray baskets = new JSONArray();
        if (ticket.bookingID > 0) {
            try {
                baskets.put(new JSONObject().put("id_booking", ticket.bookingID).put("amount", ticket.getDynamicTotalTTC()));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        return baskets;
    }

    public void launchValidResa(JSONArray baskets) {
        Intent intent = new Intent(ACTION_VALID_BASKETS).putExtra(EXTRA_BASKETS, baskets.toString());
        activity.startActivityForResult(intent, RequestCodeManager.VALID_ALLIANCE_RESEAUX_BASKET);
    }
}
