/*
 * Captures the current moment once, in the default locale, and formats it with any
 * SimpleDateFormat pattern. The calendar field can be changed between format calls.
 */
package com.evvador.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyCalendar {

    public Calendar calendar = null;
    public static final String TAG = "MyCalendar";

    public MyCalendar()
    {
        this.calendar = Calendar.getInstance(Locale.getDefault());
    }

    public String format(String format)
    {
        return (new SimpleDateFormat(format, Locale.getDefault())).format(this.calendar.getTime());
    }

}
