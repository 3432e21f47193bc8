/*
 * Stores the attribute values attached to a note, one row per value, and rebuilds them as InfoNote
 * objects by joining with the infos_notes table. insert replaces a note's rows: it calls remove
 * first and then writes each value. get reads the join and folds rows with the same attribute id
 * back into a single InfoNote. The constructor creates the table and only logs the error if the
 * table already exists.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.InfoNote;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

public class TicketAttributeHelper {

    private static final String TAG = "TicketAttributeHelper";

    public static final String TABLE = "note_details_infos";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    public static final String COLUMN_ID_INFO_NOTE = "ID_INFO_NOTE";
    private static final String COLUMN_VALUE = "VALUE";

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    public TicketAttributeHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    private void initialize(){
        // this.activity.myDataBase is the same connection stored in myDataBase.
        try { this.activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ( "
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ID_NOTE + " INTEGER, "
                + COLUMN_ID_INFO_NOTE + " INTEGER, "
                + COLUMN_VALUE + " TEXT) ");
        } catch (SQLException sqle) {Debug.e("_MainDatabaseHelper", "SQLException", sqle); }
    }

    /**
     * Replaces everything stored for the note. Example: attribute A with values x and y plus
     * attribute B with value z give three rows for the note. A failed insert returns false at
     * once; rows written before it stay, since no transaction wraps this loop.
     */
    public boolean insert(long noteId, List<InfoNote> attributes) {
        if (!remove(noteId)) {
            return false;
        }

        for (InfoNote attribute : attributes) {
            for(String value : attribute.getValues()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID_NOTE, noteId);
                values.put(COLUMN_ID_INFO_NOTE, attribute.getId());
                values.put(COLUMN_VALUE, value);
                if (this.myDataBase.insert(TicketAttributeHelper.TABLE, null, values) < 0) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean remove(long id) {
        // The id is concatenated into the WHERE clause. The result is true even when no row
        // matched, so insert carries on for a note that had no attributes yet.
        return this.myDataBase.delete(TicketAttributeHelper.TABLE, COLUMN_ID_NOTE + " = " + id, null) >= 0;
    }

    public ArrayList<InfoNote> get(long idTicket) {
        ArrayList<InfoNote> ticketAttributes = new ArrayList<>();

        // infos_notes is aliased "if". Column positions 0 to 5 in this SELECT are the indices read
        // below.
        String query =
                " SELECT nd." + COLUMN_ID_INFO_NOTE + " , if.NAME, "
                    + "if.IS_NUMERIC, "
                    + "if.IS_AVERAGE, "
                    + "if.ARCHIVE, "
                    + "nd." + COLUMN_VALUE + " "
                + "FROM " + TABLE + " nd, infos_notes if  "
                + "WHERE if.ID = nd." + COLUMN_ID_INFO_NOTE + " AND nd." + COLUMN_ID_NOTE + " = " + idTicket;

        Cursor cursor = this.myDataBase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // Merges rows that share an attribute id by scanning the list built so far. For
                // example, rows (7,"x"), (7,"y") and (9,"z") give two InfoNote objects: 7 holding
                // x and y, and 9 holding z.
                boolean exist = false;
                for (InfoNote row : ticketAttributes){
                    if (row.getId() == cursor.getLong(0)) {
                        row.addValue(cursor.getString(5));
                        exist = true;
                    }
                }

                if (!exist) {
                    // The first row seen for an id creates the InfoNote with a null values
                    // argument; its value is then added through addValue. The three flags are true
                    // only when the stored integer is exactly 1.
                    InfoNote ticketAttribute = new InfoNote(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getInt(2) == 1,
                            cursor.getInt(3) == 1,
                            cursor.getInt(4) == 1,
                            null);
                    ticketAttribute.addValue(cursor.getString(5));
                    ticketAttributes.add(ticketAttribute);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ticketAttributes;
    }
}
