/*
 * Records each note sent to the kitchen display as a row holding the note's id, its reference, the
 * time and its JSON. Rows are dropped per note when it is deleted, or all at once by reset().
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTicket;
import com.evvador.tools.Tools;

import org.json.JSONObject;

/**
 * Notes sent to the kitchen display, waiting for the kitchen display synchronisation.
 */
public class KitchenDisplayHistoryHelper {

    private static final String TABLE = "kitchen_display_history";

    private final Context myContext;
    private final SQLiteDatabase myDataBase;

    KitchenDisplayHistoryHelper(_MainDatabaseHelper helper) {
        myContext = helper.myContext;
        myDataBase = helper.myDataBase;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(long idNote, NoteTicket note) {
        JSONObject json = note.toJSON(myContext);
        ContentValues values = new ContentValues();
        values.put("ID_NOTE", idNote);
        values.put("R_NOTE", note.getrNote());
        values.put("DATE", Tools.now());
        // When toJSON returns null, the row is still written with a NULL JSON column.
        values.put("JSON", json == null ? null : json.toString());
        return myDataBase.insert(TABLE, null, values);
    }

    /**
     * Forgets a note that was deleted.
     */
    public void removeNote(long idNote, String rNote) {
        // A row is removed when it matches either the id or the reference.
        myDataBase.delete(TABLE, "ID_NOTE = ? OR R_NOTE = ?", new String[]{String.valueOf(idNote), String.valueOf(rNote)});
    }

    public void reset() {
        myDataBase.delete(TABLE, null, null);
    }
}
