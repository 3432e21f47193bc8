/*
 * Hosts CreateBookingFragment inside a DialogFragment. onCreateView supplies an empty frame with a
 * fresh id, onViewCreated places the form in it through the child fragment manager, and onStart
 * widens the window to full width with a height that wraps its content.
 */
package com.evvador.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvador.datas.bookings.Booking;
import com.evvador.fragments.CreateBookingFragment;

/**
 * The booking form in a dialog, for a new booking (null) or one to change. The form dismisses it
 * once the booking is made or the change cancelled.
 */
public class CreateBookingDialog extends DialogFragment {

    private final Booking booking;

    /**
     * The fragment framework recreates a dialog through this no-argument constructor, and a
     * recreated dialog starts with no booking.
     */
    public CreateBookingDialog() {
        this(null);
    }

    public CreateBookingDialog(Booking booking) {
        this.booking = booking;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        // The transaction places the form by container id, and a generated id cannot clash with
        // the ids of the app's layouts.
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CreateBookingFragment fragment = new CreateBookingFragment();
        fragment.setBooking(booking);
        // The child manager ties the form's lifetime to this dialog's, so the form goes away with
        // it.
        getChildFragmentManager().beginTransaction().replace(view.getId(), fragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown as a plain fragment, and then nothing is
        // resized.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
