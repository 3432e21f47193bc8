package com.evvador.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.http.SynchronizationTest;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standins.BackendServer;

/** The bookings screen and its booking form. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    /** The screen turns while the client of a new booking is chosen: the choice, rebuilt without its form, closes. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theClientChoiceClosesWhenTheScreenTurns() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        // Seven true weekdays make the offer valid on any date picked.
        catalogue.add("/reservation/offer", JsonParser.parseString("{list: [{id: 1, title: 'Dinner', dayOfWeek: [true, true, true, true, true, true, true], startTime: '19:00:00', endTime: '23:00:00'}]}"));
        catalogue.add("/reservation/offer/1/availability", JsonParser.parseString("{list: [{startDate: '2030-01-01T19:00:00', endDate: '2030-01-01T21:00:00', availableSlots: 4}]}"));
        // The server is only held so that it closes when the test ends.
        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class).setup();
            // The button opens the booking form, found below by its tag.
            screen.get().findViewById(R.id.floatingActionButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment form = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("CreateBookingDialog");
            // tomorrow, whose services are all offered
            form.requireView().findViewById(R.id.choose_date).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MaterialDatePicker<?> picker = (MaterialDatePicker<?>) screen.get().getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
            ((DateSelector) ReflectionHelpers.getField(picker, "dateSelector")).setSelection(MaterialDatePicker.todayInUtcMilliseconds() + 86400000L);
            // Confirming passes the selection on to the form, which then loads the services for
            // that date.
            picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            Spinner services = form.requireView().findViewById(R.id.spinnerBookings);
            SynchronizationTest.await(() -> services.getCount() > 1);
            services.setSelection(1);
            Spinner slots = form.requireView().findViewById(R.id.offer_availability);
            // The slots load only after a service is chosen.
            SynchronizationTest.await(() -> slots.getCount() > 0);
            form.requireView().findViewById(R.id.add_client).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog must be showing before the recreation, or the null check below would
            // prove nothing.
            assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("DialogMakeReservation"));
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // Recreation rebuilds the fragments the fragment manager holds; the client choice must
            // not be among them.
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DialogMakeReservation"));
        }
    }
}
