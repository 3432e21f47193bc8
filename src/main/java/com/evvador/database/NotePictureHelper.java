/*
 * Keeps one JPEG picture per note as Base64 text in the note_picture table. insert removes any
 * existing picture of the note before storing the new one. get decodes the stored text back into a
 * Bitmap, getBase64 returns the text undecoded, and delete drops every picture of a note.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evvador.utility.Debug;

import java.io.ByteArrayOutputStream;

public class NotePictureHelper {

    private final String TAG = "NotePicturehelper";

    private final String TABLE = "note_picture";
    private final String COLUMN_id = "_id";
    private final String COLUMN_ID_NOTE = "id_note";
    private final String COLUMN_PICTURE = "picture";
    private final String[] COLUMNS = {COLUMN_id, COLUMN_ID_NOTE, COLUMN_PICTURE};

    private final SQLiteDatabase myDatabase;

    public NotePictureHelper(Context context, _MainDatabaseHelper _mainDatabaseHelper){
        myDatabase = _mainDatabaseHelper.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            String CREATE_NOTE_PICTURE_TABLE = "CREATE TABLE " + TABLE + " ( " +
                    COLUMN_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_NOTE + " INTEGER," +
                    COLUMN_PICTURE + " TEXT" +
                    " )";
            myDatabase.execSQL(CREATE_NOTE_PICTURE_TABLE);
        } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
    }

    /**
     * Reads the first row for the note. Returns null when no row exists, and also when
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap get(long idNote) {
        Bitmap bitmap = null;
        Cursor cursor = myDatabase.query(TABLE,
                COLUMNS,
                COLUMN_ID_NOTE + " = ?",
                new String[]{ String.valueOf(idNote) },
                null,
                null,
                null);
        if(cursor.moveToFirst()) {
            byte[] decodedString = Base64.decode(cursor.getString(2), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        cursor.close();
        return bitmap;
    }

    public String getBase64(long idNote) {
        String base64 = null;
        Cursor cursor = myDatabase.query(TABLE,
                COLUMNS,
                COLUMN_ID_NOTE + " = ?",
                new String[]{ String.valueOf(idNote) },
                null,
                null,
                null);
        if(cursor.moveToFirst()) {
            base64 = cursor.getString(2);
        }
        cursor.close();
        return base64;
    }

    /**
     * Deleting first keeps a single row per note, so get and getBase64 read the new picture rather
     * than an older one. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(long idNote, Bitmap bitmap) {
        Debug.d(TAG, "insert() is called / idNote = "+idNote);
        if(get(idNote) != null) {
            delete(idNote);
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_NOTE, idNote);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 50 drops any alpha channel and loses detail. The stored text is about
        // four thirds the size of the compressed bytes, plus the line breaks Base64.DEFAULT
        // inserts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        values.put(COLUMN_PICTURE, Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        return myDatabase.insert(TABLE, null, values);
    }

    public void delete(long idNote) {
        // Removes every row of the note, not just the first, so any duplicates go as well.
        myDatabase.delete(TABLE, COLUMN_ID_NOTE + " = ?", new String[]{String.valueOf(idNote)});
    }
}
