package com.evvador.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses the dates and hours the server exchanges (date_execution, hour_execution).
 */
public class DateFormatter {

    public static final String DATE = "yyyy-MM-dd";
    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String HOUR = "HH:mm:ss";
    public static final String HOUR_SHORT = "HH:mm";

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static Date parse(String pattern, String value) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(value);
    }
}
