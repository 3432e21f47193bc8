package com.evvador.utility;

/**
 * Clicks on the rows of the booking list, and a booking whose level has changed.
 */
public interface ClickBookingAdapterListener {
    void onRowClicked(int position);

    void onRowLongClicked(int position);

    void onLevelChange();
}
