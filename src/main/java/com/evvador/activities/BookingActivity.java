/*
 * The activity hosts a single bookings tab in a ViewPager2 and serves as the
 * BookingHandlerInterface for that tab's fragment. Creating a booking, cancelling the form and
 * receiving a new notification all lead to updateNotifications, which reloads the fragment's
 * bookings once it is attached. The floating button calls swipeCreateModifyBooking with null, and
 * that method opens CreateBookingDialog for whatever booking it is given. The menu item prompts
 * for a number of minutes and sends it through ApiFulleAppsAsyncTask, reporting the result in a
 * toast.
 */
package com.evvador.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.activities.datas.ItemHistoricAsset;
import com.evvador.datas.bookings.Booking;
import com.evvador.dialogs.CreateBookingDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.fragments.SelectAcceptedBookingsFragment;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.BookingHandlerInterface;
import com.evvador.utility.Debug;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * The bookings of the point of sale, by date and service (SelectAcceptedBookingsFragment). The
 * button opens the booking form; the menu stops the online bookings for some minutes. New bookings
 * pushed to the till refresh the list.
 */
public class BookingActivity extends MyAppCompatActivity implements BookingHandlerInterface {

    private static final String TAG = "BookingActivity";

    /**
     * Created in onCreate and added to the pager adapter; the same instance is reloaded by
     * updateNotifications.
     */
    private SelectAcceptedBookingsFragment bookingsFragment;

    /**
     * The reasons offered when a booking is cancelled; the position is sent as the reason's id, 0
     * (other) sending none.
     */
    public static ArrayList<MyListDialog.MyListOption> getMotifList(Context context) {
        // The array's order fixes the ids: position 0 is other and position 3 is full, so
        // reordering it changes the ids sent.
        int[] motifs = {R.string.booking_motif_other, R.string.booking_motif_client, R.string.booking_motif_no_show, R.string.booking_motif_full};
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        for (int i = 0; i < motifs.length; i++) {
            options.add(new MyListDialog.MyListOption(i, context.getString(motifs[i]), null, null));
        }
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar, viewpager, tabs and floatingActionButton ids,
        // because each view found here is used without a null check.
        setContentView(R.layout.activity_device);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bookings);
        }
        ItemHistoricAsset.Companion.ViewPagerAdapter adapter = new ItemHistoricAsset.Companion.ViewPagerAdapter(this);
        // The fragment runs in bookings-list mode, and its tab gets the bookings label and the
        // calendar icon.
        bookingsFragment = SelectAcceptedBookingsFragment.Companion.instance(SelectAcceptedBookingsFragment.Companion.getMODE_BOOKINGS_LIST());
        adapter.addFragment(bookingsFragment, getString(R.string.bookings), R.drawable.ic_action_calendar);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Once attached, TabLayoutMediator keeps the tabs in step with the pager and takes each
        // tab's icon from adapter::createTabIcon.
        new TabLayoutMediator(tabs, viewPager, adapter::createTabIcon).attach();

        FloatingActionButton addButton = findViewById(R.id.floatingActionButton);
        addButton.setImageResource(R.drawable.ic_action_new);
        // With a null booking, the form opens with no existing booking to modify.
        addButton.setOnClickListener(v -> swipeCreateModifyBooking(null));
    }

    /** Reads the bookings again. */
    public void updateNotifications() {
        // isAdded() stays false until the fragment is attached, so an update that arrives earlier
        // is dropped instead of reloaded.
        if (bookingsFragment.isAdded()) {
            bookingsFragment.loadBookings(false);
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    /** The list follows the date and service itself. */
    @Override
    public void onDateChanged(Date date, int idBookingService) {
        Debug.d(TAG, "onDateChanged " + idBookingService);
    }

    /** Tables are searched on the room plan only. */
    @Override
    public void onSearchTable(String type, int nTable) {
    }

    @Override
    public void onNewNotification() {
        updateNotifications();
    }

    @Override
    public void swipeCreateModifyBooking(Booking booking) {
        // Each call commits a new dialog in a fresh transaction tagged CreateBookingDialog; any
        // dialog already open is not dismissed here.
        new CreateBookingDialog(booking).show(getSupportFragmentManager().beginTransaction(), "CreateBookingDialog");
    }

    @Override
    public void onCancelModifyBooking() {
        // Cancelling and creating both reload the list, so it reflects whatever the form changed.
        updateNotifications();
    }

    @Override
    public void onSuccessCreateBooking() {
        updateNotifications();
    }

    /**
     * Online bookings are refused for the minutes typed (POST /reservation/disable).
     */
    private void disableOnlineBookings() {
        // The prompt uses a numeric input type, so the keyboard offers digits.
        new PromptDialog(this, R.string.disable_online_bookings, "", InputType.TYPE_CLASS_NUMBER, 0) {
            @Override
            public boolean onOkClicked(String input, boolean checked) {
                // Integer.parseInt throws on empty or over-large input such as 99999999999, and
                // disableReservation can throw JSONException; both return false before any request
                // is sent.
                try {
                    // The request is built before executeRoutine runs, so only a parsed number
                    // reaches the server; the progress dialog comes from the inherited
                    // getProgressDialog.
                    new ApiFulleAppsAsyncTask(BookingActivity.this) {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Toast.makeText(getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                        }
                    }.executeRoutine(new ApiFulleApps(BookingActivity.this).disableReservation(Integer.parseInt(input)), getProgressDialog());
                    // True is returned as soon as the request starts, before the server answers;
                    // the outcome is known only through the toasts.
                    return true;
                } catch (NumberFormatException | JSONException e) {
                    return false;
                }
            }
        }.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item reuses the action_settings id, which onOptionsItemSelected matches to open the
        // prompt.
        menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.disable_online_bookings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            disableOnlineBookings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
