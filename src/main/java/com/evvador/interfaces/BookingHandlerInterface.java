package com.evvador.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.datas.bookings.Booking;

import java.util.Date;

/**
 * The booking screen, as its fragments and the push receiver use it.
 */
public interface BookingHandlerInterface {
    AppCompatActivity getActivity();

    void onDateChanged(Date date, int idBookingService);

    void onSearchTable(String type, int nTable);

    void onNewNotification();

    void swipeCreateModifyBooking(Booking booking);

    void onCancelModifyBooking();

    void onSuccessCreateBooking();
}
