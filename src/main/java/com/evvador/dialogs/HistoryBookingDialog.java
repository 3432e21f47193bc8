package com.evvador.dialogs;

import android.content.Context;

import org.json.JSONException;

/**
 * The levels a booking went through (GET /bookings/level/{id}).
 */
public class HistoryBookingDialog extends HistoryOrderDialog {

    public HistoryBookingDialog(Context ctx, long idBooking) throws JSONException {
        super(ctx, "/bookings/level/" + idBooking, "booking_level");
    }
}
