package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.JsonTable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.PricePeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Price periods (GET /price_periods): dates and hours in which products take other prices. A
 * price of period 0 is the product's usual price.
 */
public class PricePeriodHelper {

    public static final String TAG = "PricePeriodHelper";
    private static final String TABLE = "price_periods";
    /**
     * The period of the usual prices, always running.
     */
    private static final long DEFAULT_PERIOD = 0;

    private final SQLiteDatabase myDataBase;

    public PricePeriodHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * Each period: "id", "name", and optional "date_from", "date_to" (yyyy-MM-dd), "hour_from",
     * "hour_to" (HH:mm:ss); a missing bound leaves that side open.
     */
    public void insert(JSONArray list) {
        JsonTable.replace(myDataBase, TABLE, list, period -> {
            ContentValues values = new ContentValues();
            values.put("ID", period.getLong("id"));
            values.put("NAME", period.getString("name"));
            for (String key : new String[]{"date_from", "date_to", "hour_from", "hour_to"}) {
                values.put(key.toUpperCase(Locale.ROOT), period.isNull(key) ? null : period.getString(key));
            }
            return values;
        });
    }

    private ArrayList<PricePeriod> get(String selection, String[] args) {
        ArrayList<PricePeriod> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, new String[]{"ID", "NAME"}, selection, args, null, null, "_id");
        while (cursor.moveToNext()) {
            list.add(new PricePeriod(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * Null when no period has this id.
     */
    public PricePeriod get(long id) {
        ArrayList<PricePeriod> list = get("ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The periods running now, the usual prices' period last.
     */
    public ArrayList<PricePeriod> getActualPeriods() {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(now);
        String hour = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now);
        ArrayList<PricePeriod> list = get("(DATE_FROM IS NULL OR DATE_FROM <= ?) AND (DATE_TO IS NULL OR DATE_TO >= ?)"
                + " AND (HOUR_FROM IS NULL OR HOUR_FROM <= ?) AND (HOUR_TO IS NULL OR HOUR_TO >= ?)", new String[]{day, day, hour, hour});
        list.add(new PricePeriod(DEFAULT_PERIOD, ""));
        return list;
    }
}
