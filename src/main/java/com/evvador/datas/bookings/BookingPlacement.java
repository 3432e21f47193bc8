package com.evvador.datas.bookings;

import android.view.View;

import java.util.ArrayList;

import room.components.FormView;

/**
 * The placing of a booking on the room plan: while it is enabled, the tables tapped are added to
 * or taken from the booking's locations, and the button that validates them shows.
 */
public class BookingPlacement {
    private final View validButton;
    private final ArrayList<Integer> locations = new ArrayList<>();
    private Booking bookingSelected;
    private boolean enabled;

    public BookingPlacement(View validButton) {
        this.validButton = validButton;
        setEnabled(false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (validButton != null) {
            validButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public Booking getBookingSelected() {
        return bookingSelected;
    }

    /** Starts from the tables the booking already has. */
    public void setBookingSelected(Booking booking) {
        this.bookingSelected = booking;
        locations.clear();
        if (booking.optJSONArray("locations") != null) {
            for (int i = 0; i < booking.optJSONArray("locations").length(); i++) {
                locations.add(booking.optJSONArray("locations").optInt(i));
            }
        }
    }

    /** Toggles a table; true when it is now part of the booking. */
    public boolean addLocation(int nTable) {
        if (locations.remove(Integer.valueOf(nTable))) {
            return false;
        }
        locations.add(nTable);
        return true;
    }

    public ArrayList<Integer> getLocations() {
        return locations;
    }

    /** Shows on the plan which tables are the booking's. */
    public void refreshSelected(ArrayList<FormView> forms) {
        for (FormView form : forms) {
            form.setSelected(enabled && locations.contains(form.getnTable()));
            form.invalidate();
        }
    }

    public void clear(ArrayList<FormView> forms) {
        locations.clear();
        bookingSelected = null;
        refreshSelected(forms);
    }
}
