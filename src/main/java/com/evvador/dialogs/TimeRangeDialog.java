/*
 * Wraps a Material date-range picker and reports the confirmed range to the subclass as a start
 * and end Date. Nothing is displayed until show() is called, and onValid fires only when the user
 * presses the picker's positive button.
 */
package com.evvador.dialogs;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeRangeDialog {

    public static final String TAG = "TimeRangeDialog";

    private final MaterialDatePicker<Pair<Long, Long>> picker;
    private final AppCompatActivity context;

    public TimeRangeDialog(AppCompatActivity context) {
        this(context, context.getString(R.string.select_period));
    }

    public TimeRangeDialog(AppCompatActivity context, String title) {
        Calendar calStart = Calendar.getInstance();
        calStart.add(Calendar.YEAR, -2);
        Calendar calEnd = Calendar.getInstance();
        calEnd.add(Calendar.YEAR, 1);
        this.context = context;
        picker = MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText(title)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();
        // The picker returns UTC millis for each end of the range; Tools.dateFromUTC converts them
        // before they are wrapped back into Dates for onValid.
        picker.addOnPositiveButtonClickListener(selection -> {
            long d1 = Tools.dateFromUTC(selection.first).getTime();
            long d2 = Tools.dateFromUTC(selection.second).getTime();
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(d1);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(d2);
            onValid(start.getTime(), end.getTime());
        });
    }

    public void show() {
        // The tag identifies the picker fragment in the activity's support fragment manager.
        picker.show(context.getSupportFragmentManager(), "HomeDatePickerDialog");
    }

    public abstract void onValid(Date start, Date end);
}
