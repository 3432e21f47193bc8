/*
 * Reads the web-shop time slots, sorted by START_HOUR, as TimeSlot objects. Nothing in this class
 * writes the table. Both public reads share one private query.
 */
package com.evvador.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.webshop.TimeSlot;

import java.util.ArrayList;

/**
 * The time slots of the web shop that an order can be given.
 */
public class TimeSlotHelper {

    private static final String TABLE = "time_slots";
    private static final String[] COLUMNS = {"ID", "NAME", "START_HOUR", "END_HOUR"};

    private final SQLiteDatabase myDataBase;

    TimeSlotHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * START_HOUR is read with getString, so if it holds text the sort compares text: "9:00" sorts
     * after "10:00" unless hours are zero-padded.
     */
    private ArrayList<TimeSlot> get(String selection, String[] args) {
        ArrayList<TimeSlot> timeSlots = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, selection, args, null, null, "START_HOUR");
        while (cursor.moveToNext()) {
            timeSlots.add(new TimeSlot(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return timeSlots;
    }

    public ArrayList<TimeSlot> get() {
        return get(null, null);
    }

    /**
     * Null when no slot has this id.
     */
    public TimeSlot get(long id) {
        // If several rows share an id, the one with the earliest START_HOUR is returned.
        ArrayList<TimeSlot> timeSlots = get("ID = ?", new String[]{String.valueOf(id)});
        return timeSlots.isEmpty() ? null : timeSlots.get(0);
    }
}
