/*
 * Shows a centered dialog for changing an order's execution date and hour, starting from the
 * order's current value. The date and time pickers each write into the shared dateExecution
 * Calendar and then refresh the two button labels. The date picker swaps the day but keeps the
 * hour and minute, while the time picker changes the hour and minute in place. Confirming posts
 * the formatted date and hour for the order and calls the subclass's onValid only when a response
 * object comes back. A static check tells whether a ticket has the date, client and, for delivery
 * sale methods, the shipping address it needs.
 */
package com.evvador.dialogs;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onValid, the action run after a non-null response to the date update.
 */
public abstract class OrderChangeDateDialog extends MyDialog {
    public static final String TAG = "OrderChangeDateDialog";

    private final Button dateFilterBtn;
    private final Button hourFilterBtn;
    private final LinearLayout linearLayoutTimeSlot;
    private final TextView textViewChooseDate;
    private final TextView textViewChooseHour;

    public CheckBox switchChooseTime;
    public MaterialDatePicker<Long> dpd;
    public MaterialTimePicker tpd;

    private final MyAppCompatActivity ctx;
    private final Order order;
    /**
     * Holds the chosen moment that both pickers, the button labels and the request body read, so
     * it is filled from the order before the pickers are built.
     */
    private Calendar dateExecution = null;

    public OrderChangeDateDialog(MyAppCompatActivity ctx, @NonNull Order order) {
        super(ctx, View.inflate(ctx, R.layout.partial_view_order_date, null), Gravity.CENTER);
        this.ctx = ctx;
        this.order = order;

        setTitle(R.string.date_order);
        setSubTitle(order.getOrderReference());

        dateFilterBtn = getView().findViewById(R.id.dateFilter);
        hourFilterBtn = getView().findViewById(R.id.hourFilter);

        linearLayoutTimeSlot = getView().findViewById(R.id.linearLayoutTimeSlot);

        textViewChooseDate = getView().findViewById(R.id.textViewChooseDate);
        textViewChooseHour = getView().findViewById(R.id.textViewChooseHour);
        switchChooseTime = getView().findViewById(R.id.switchChooseTime);

        dateFilterBtn.setOnClickListener(view -> selectDate());
        hourFilterBtn.setOnClickListener(view -> selectHour());

        switchChooseTime.setOnCheckedChangeListener((button, isChecked) -> upswitchChooseTime(isChecked));

        // The time-slot area and the checkbox start hidden, but the checkbox state still drives
        // the hour button's visibility.
        linearLayoutTimeSlot.setVisibility(View.GONE);
        switchChooseTime.setVisibility(View.GONE);

        textViewChooseDate.setText(ctx.getString(R.string.date) + " " + order.getSaleMethod().getName());
        textViewChooseHour.setText(ctx.getString(R.string.hour) + " " + order.getSaleMethod().getName());

        // Date filter
        dateExecution = order.getDateCalendarExecution();

        // The picker opens on the order's current execution moment, given as epoch milliseconds.
        dpd = MaterialDatePicker.Builder.<Long>datePicker()
                .setSelection(dateExecution.getTime().getTime())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();
        dpd.addOnPositiveButtonClickListener(selection -> {
            selection = Tools.dateFromUTC(selection).getTime();
            Log.d("DatePicker Activity", "Date String = " + dpd.getHeaderText() + ":: Date epoch value = " + selection);

            // Hour and minute are read before dateExecution is replaced, so a picked day keeps the
            // earlier time: 14:30 on the 3rd, then picking the 10th, gives the 10th at 14:30.
            int h = dateExecution.get(Calendar.HOUR_OF_DAY);
            int m = dateExecution.get(Calendar.MINUTE);

            dateExecution = Calendar.getInstance();
            dateExecution.setTimeInMillis(selection);

            dateExecution.set(Calendar.HOUR_OF_DAY, h);
            dateExecution.set(Calendar.MINUTE, m);
            refreshTimeDate();
        });

        tpd = new MaterialTimePicker.Builder()
                .setHour(dateExecution.get(Calendar.HOUR_OF_DAY))
                .setMinute(dateExecution.get(Calendar.MINUTE))
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .build();
        // Sets hour and minute on the existing Calendar, so the chosen day stays unchanged.
        tpd.addOnPositiveButtonClickListener(v -> {
            dateExecution.set(Calendar.HOUR_OF_DAY, tpd.getHour());
            dateExecution.set(Calendar.MINUTE, tpd.getMinute());
            refreshTimeDate();
        });

        refreshTimeDate();

        // Applies the checkbox's initial state, since its change listener fires only on later
        // changes.
        upswitchChooseTime(switchChooseTime.isChecked());

        // updateOrderDate is passed as the callable. A null result, as after a JSONException,
        // shows a connection error. A thrown error is only logged, and onValid is not called.
        setPositiveListener(view -> Observable.Companion.fromCallable(this::updateOrderDate, jsonObject -> {
            if (jsonObject != null) {
                Debug.d(TAG, "result " + jsonObject);
                onValid();
            } else {
                AlertView.showError(R.string.error_internet_ok, ctx);
            }
            return null;
        }, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        }));
        setNegativeListener(view -> dismiss());
        
        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
    }

    public abstract void onValid();

    @Nullable
    private JSONObject updateOrderDate() {
        try {
            MyHttpConnection httpConnection = new MyHttpConnection(ctx);
            JSONObject data = new JSONObject();
            // Date and hour are sent as two separate strings formatted from the same Calendar, and
            // the POST path targets the order by its id.
            data.put("date_execution", DateFormatter.format(DateFormatter.DATE, dateExecution.getTime()));
            data.put("hour_execution", DateFormatter.format(DateFormatter.HOUR, dateExecution.getTime()));
            return httpConnection.apiFulleApps(ctx, "POST", "/orders/" + order.getId(), data);
        } catch (JSONException e) {
            Debug.d(TAG, "JSONException " + e.getMessage());
            return null;
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshTimeDate() {
        // Show the selected date and hour on the buttons
        dateFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.STRING_FULL_DATE_PATTERN)));
        hourFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.HOUR_PATTERN)));
    }

    // Open hour picker
    private void selectHour() {
        // Each picker is built once in the constructor and shown again on every click under a
        // fixed fragment tag.
        tpd.show(ctx.getSupportFragmentManager(), "Timepickerdialog");
    }

    // Open date picker
    private void selectDate() {
        dpd.show(ctx.getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * A ticket passes when it has an execution date and a client. If its sale method enables
     * delivery, it also needs a shipping address. The sale method is read only after the first two
     * checks pass, so a ticket with no client returns false without reading it.
     */
    public static boolean isValid(@NonNull NoteTicket ticketData) {
        boolean isValid = ticketData.dateExecution != null
                && ticketData.getClient() != null;
        if (isValid && ticketData.getSaleMethod().isEnableDelivery()) {
            isValid = ticketData.shippingAddress != null;
        }
        return isValid;
    }

    /**
     * Checking the box hides the hour button, and unchecking shows it again.
     */
    private void upswitchChooseTime(boolean isChecked) {
        hourFilterBtn.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
