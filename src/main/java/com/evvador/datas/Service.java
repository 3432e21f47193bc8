/*
 * Models one numbered service with its business date, opening and closing timestamps, cash
 * amounts, weather code, end-of-day flag and counters of deleted lines, notes and orders. The
 * constructor turns the date string into a MyCalendar set to midnight. getLabel and getCalendar
 * read that calendar, so they need a date that was neither null nor "null" at construction.
 * exceedHourPeriodicity measures a time limit from dateOpened, and toJSON writes only the fields a
 * caller needs to persist the service.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.MyCalendar;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Service implements Serializable {

    public static final String TAG = "Service";
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
    public static final int ID_UNKNOW = -99;

    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("c")
    private String date;
    @Expose
    @SerializedName("b")
    private String dateOpened;
    @Expose
    @SerializedName("h")
    private String dateClosed;
    @Expose
    @SerializedName("f")
    private boolean endOfDay;
    /**
     * Starts at 0, but every constructor call overwrites it with its weather argument.
     */
    private int weather = 0;
    /**
     * Stays null when the date passed to the constructor is null or the text "null"; getCalendar
     * and getLabel dereference it without a check.
     */
    private MyCalendar myCalendar;
    @Expose
    @SerializedName("d")
    private int number;
    @Expose
    @SerializedName("g")
    private float cashFlowBegin;
    private float cashFlowEnd;
    @Expose
    @SerializedName("e")
    private boolean opened;

    /**
     * These deletion counters start at zero, change only through their setters and appear in no
     * JSON output.
     */
    private int nDeletedLines = 0;
    private int nDeletedNotes = 0;
    private int nDeletedOrders = 0;

    public Service(long id, String date, int number, String dateOpened, String dateClosed, boolean opened, float cashFlowBegin, float cashFlowEnd, boolean endOfDay, int weather){
        this.id = id;
        this.date = date;
        this.dateOpened = dateOpened;
        // A null closing timestamp becomes "", so toJSON emits an empty string for it;
        // setDateClosed does not apply this rule.
        this.dateClosed = (null==dateClosed)?"":dateClosed;
        this.endOfDay = endOfDay;
        this.number = number;
        this.weather = weather;
        this.cashFlowBegin = cashFlowBegin;
        this.cashFlowEnd = cashFlowEnd;
        this.opened = opened;
        // Also rejects the literal text "null", which a date can arrive as when it comes from a
        // JSON null.
        if(null != date && !date.equals("null")){
            myCalendar = new MyCalendar();
            // The date is expected to hold only the day; appending " 00:00:00" lets it parse with
            // Tools.DEFAULT_DATE_PATTERN. If parsing fails, the error is logged and the calendar
            // keeps whatever time MyCalendar started with.
            SimpleDateFormat dateFormat = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN,Locale.getDefault());
            try {
                myCalendar.calendar.setTime(dateFormat.parse(date+" 00:00:00"));
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
            }
        }

    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public int getnDeletedLines() {
        return nDeletedLines;
    }

    public void setnDeletedLines(int nDeletedLines) {
        this.nDeletedLines = nDeletedLines;
    }

    public int getnDeletedNotes() {
        return nDeletedNotes;
    }

    public void setnDeletedNotes(int nDeletedNotes) {
        this.nDeletedNotes = nDeletedNotes;
    }

    public int getnDeletedOrders() {
        return nDeletedOrders;
    }

    public void setnDeletedOrders(int nDeletedOrders) {
        this.nDeletedOrders = nDeletedOrders;
    }

    public boolean isEndOfDay() {
        return endOfDay;
    }

    public void setEndOfDay(boolean endOfDay) {
        this.endOfDay = endOfDay;
    }

    public void setDateClosed(String dateClosed) {
        this.dateClosed = dateClosed;
    }

    public String getDateClosed() {
        return dateClosed;
    }

    public float getCashFlowEnd() {
        return cashFlowEnd;
    }

    public void setCashFlowEnd(float cashFlowEnd) {
        this.cashFlowEnd = cashFlowEnd;
    }

    public float getCashFlowBegin() {
        return cashFlowBegin;
    }

    public void setCashFlowBegin(float cashFlowBegin) {
        this.cashFlowBegin = cashFlowBegin;
    }

    public boolean isOpened() {
        return opened;
    }

    public Calendar getCalendar() {
        return myCalendar.calendar;
    }

    public MyCalendar getMyCalendar() {
        return myCalendar;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Uses the "last service" text unless the service is open. Landscape 720p screens get one
     * line, such as "label : 12 - long date", and other screens break the line before the date.
     */
    public String getLabel(Context context){
        String label = context.getString(R.string.last_service);
        if(this.opened){
            label = context.getString(R.string.service);
        }
        if(OrientationManager.isLandscape720p(context)){
            return label + " : " + number + " - " + SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(myCalendar.calendar.getTime());
        } else {
            return label + " : " + number + "\n" + SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(myCalendar.calendar.getTime());
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns true once the current time is strictly later than dateOpened plus hourPeriodicity
     * hours; for example, opened at 08:00 with 24 hours, it returns true from just after 08:00 the
     * next day.
     */
    public boolean exceedHourPeriodicity(int hourPeriodicity){
        Debug.d(TAG, "exceedHourPeriodicity is called "+dateOpened+" / "+date);
        Calendar nowCalendar = Calendar.getInstance();
        Calendar dateOpenedCalendar = Calendar.getInstance();

        SimpleDateFormat parser=new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN,Locale.getDefault());
        try {
            // On a parse failure, the calendar keeps the current time, so the deadline becomes now
            // plus the hours, and the result is false for any positive periodicity.
            dateOpenedCalendar.setTime(parser.parse(dateOpened));
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }
        dateOpenedCalendar.add(Calendar.HOUR, hourPeriodicity);
        Debug.d(TAG, "service opened "+dateOpenedCalendar);
        Debug.d(TAG, "service now "+nowCalendar);

        boolean result;
        // The comparison is strict, so a time exactly at the deadline still returns false.
        if(nowCalendar.compareTo(dateOpenedCalendar)>0){
            result = true;
        } else {
            result = false;
        }
        Debug.d(TAG, "exceedHourPeriodicity "+result);
        return result;
    }

    public String getDateOpened() {
        return dateOpened;
    }

    public void setDateOpened(String dateOpened) {
        this.dateOpened = dateOpened;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Errors are only logged, and the object built so far is returned rather than null. The opened
     * flag and both cash amounts are not written.
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("number", number);
            jsonObject.put("date", date);
            jsonObject.put("timestamp_opened", dateOpened);
            jsonObject.put("timestamp_closed", dateClosed);
            jsonObject.put("weather", weather);
            jsonObject.put("end_of_day", (endOfDay)?1:0);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return jsonObject;
    }


    @Override
    public String toString() {
        return id + " " + date + " n°" + number + ((opened) ? " opened" : "");
    }
}
