/*
 * Stores and reads attribute values attached to shared notes, one row per value, keyed by note id
 * and attribute id. The constructor creates the values table and its archive column, logging any
 * SQL error and carrying on. insertInformations archives a note's current rows and appends new
 * ones; getInformations reads only unarchived rows and regroups them into InfoNote objects;
 * issetTable searches unarchived rows for another open note holding one of the given table values.
 * All methods use the database handle taken from the helper passed to the constructor.
 */
package com.evvador.database.shared_notes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.InfoNote;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

public class SharedNoteAttributeHelper {

    public static final String TAG = "SharedNoteHelper";

    /**
     * Notes table; issetTable joins its _id to the ID_NOTE column of the values table.
     */
    public static final String MAIN_TABLE = "waiting_notes_v5";

    public static final String INFOS_TABLE = "waiting_notes_infos_v5";
    private static final String COLUMN_INFO_ARCHIVE = "ARCHIVE";
    public static final String COLUMN_INFO_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_INFO_ID_INFO_NOTE = "ID_INFO_NOTE";
    private static final String COLUMN_INFO_VALUE = "VALUE";

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    public SharedNoteAttributeHelper(_MainDatabaseHelper activity) {
        myDataBase = activity.myDataBase;
        this.activity = activity;
        try {
            initialize();
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
    }

    private void initialize() throws SQLException {
        StringBuilder requestAttributes = new StringBuilder();
        // There is no IF NOT EXISTS, so on a database that already has the table this statement
        // throws SQLException, which is logged so the ALTER below still runs.
        requestAttributes.append(" CREATE TABLE ").append(INFOS_TABLE).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        requestAttributes.append(COLUMN_INFO_ID_NOTE).append(" INTEGER, ");
        requestAttributes.append(COLUMN_INFO_ID_INFO_NOTE).append(" INTEGER, ");
        requestAttributes.append(COLUMN_INFO_VALUE).append(" TEXT) ");
        try {
            activity.myDataBase.execSQL(requestAttributes.toString());
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            // SQLite rejects adding a column that already exists, so after the first run this
            // fails and is only logged; rows that existed before the column was added read as 0,
            // meaning active.
            myDataBase.execSQL("ALTER TABLE " + INFOS_TABLE + " ADD COLUMN " + COLUMN_INFO_ARCHIVE + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * No transaction wraps these writes, so a false return leaves the archive update and any rows
     * already inserted in place.
     */
    public boolean insertInformations(final long idNote, final List<InfoNote> infos) {
        // archiver les infos déjà liées à la note avant de les réinsérer
        ContentValues dataInfos = new ContentValues();
        // Archive 2 differs from the 0 that both read queries require, so the note's previous rows
        // drop out of getInformations and issetTable without being deleted.
        dataInfos.put(COLUMN_INFO_ARCHIVE, 2);
        myDataBase.update(INFOS_TABLE, dataInfos, COLUMN_INFO_ID_NOTE + " = ? ", new String[]{String.valueOf(idNote)});
        // insertion
        for (InfoNote info : infos)
            for (String value : info.getValues()) {
                // One row per value: an InfoNote with id 7 and values "a" and "b" gives two rows,
                // (idNote, 7, "a") and (idNote, 7, "b").
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_INFO_ID_NOTE, idNote);
                contentValues.put(COLUMN_INFO_ID_INFO_NOTE, info.getId());
                contentValues.put(COLUMN_INFO_VALUE, value);
                // SQLiteDatabase.insert returns -1 on error.
                if (myDataBase.insert(INFOS_TABLE, null, contentValues) < 0)
                    return false;
            }
        return true;
    }

    public ArrayList<InfoNote> getInformations(long idNote, long idSaleMethod) {
        Debug.d(TAG, "getInformations() is called / idNote = " + idNote + " / idSaleMethod = " + idSaleMethod);
        ArrayList<InfoNote> infos = new ArrayList<>();

        // Cursor columns by index: 0 attribute id, 1 name, 2 numeric flag, 3 average flag, 4
        // archive flag of the attribute, 5 value, 6 compulsory flag. The LEFT JOIN leaves column 6
        // null when the attribute has no link to this sale method.
        Cursor cursorInfo = myDataBase.rawQuery(
                " SELECT nd." + COLUMN_INFO_ID_INFO_NOTE + " , inf.NAME, inf.IS_NUMERIC, inf.IS_AVERAGE, inf." + COLUMN_INFO_ARCHIVE + ", nd." + COLUMN_INFO_VALUE + ", ifsm.IS_COMPULSORY " +
                        " FROM " + INFOS_TABLE + " nd, infos_notes inf " +
                        " LEFT JOIN infos_notes_sale_methods ifsm ON inf.ID = ifsm.ID_INFO_NOTE AND ifsm.ID_SALE_METHOD = " + idSaleMethod +
                        " WHERE inf.ID = nd." + COLUMN_INFO_ID_INFO_NOTE +
                        " AND nd." + COLUMN_INFO_ID_NOTE + " = " + idNote +
                        " AND nd." + COLUMN_INFO_ARCHIVE + " = 0 ", null);
        if (cursorInfo.moveToFirst()) {
            do {
                boolean old = false;
                // Rows sharing an attribute id are merged, so values "a" and "b" for id 7 become
                // one InfoNote with two values. A null or empty value skips the merge and always
                // starts a new InfoNote.
                if (!cursorInfo.isNull(5) && !cursorInfo.getString(5).isEmpty())
                    for (InfoNote bis : infos) {
                        if (bis.getId() == cursorInfo.getLong(0)) {
                            bis.addValue(cursorInfo.getString(5));
                            old = true;
                        }
                    }
                if (!old) {
                    InfoNote info = new InfoNote(cursorInfo.getLong(0), cursorInfo.getString(1), cursorInfo.getInt(2) == 1, cursorInfo.getInt(3) == 1, cursorInfo.getInt(4) == 1, new ArrayList<>());
                    // Required is set only when a sale-method link row exists; otherwise InfoNote
                    // keeps its own default.
                    if (!cursorInfo.isNull(6))
                        info.setRequired(cursorInfo.getInt(6) == 1);
                    info.addValue(cursorInfo.getString(5));
                    infos.add(info);
                }
            } while (cursorInfo.moveToNext());
        }
        cursorInfo.close();

        Debug.d(TAG, "infos = " + infos.size());

        return infos;
    }

    public long issetTable(long ID_SALE_METHOD, ArrayList<Integer> ids, long IGNORE_IDSHAREDNOTE) {
        // The attribute id that marks table values comes from the merchant account singleton, so
        // only rows of that attribute can match.
        long id_TableAttribute = MerchantAccount.Companion.getInstance().getID_TableAttribute();
        Cursor cursorExist = myDataBase.rawQuery(
                (ID_SALE_METHOD > 0 ?
                        "   SELECT n._id" +
                                "    FROM " + INFOS_TABLE + " nd, " + MAIN_TABLE + " n" +
                                "    WHERE nd." + SharedNoteAttributeHelper.COLUMN_INFO_ID_NOTE + " = n._id" +
                                " AND nd." + SharedNoteAttributeHelper.COLUMN_INFO_ARCHIVE + " = 0" +
                                " AND n.ID_SALE_METHOD = " + ID_SALE_METHOD
                        :
                        "   SELECT n._id" +
                                "    FROM " + INFOS_TABLE + " nd, " + MAIN_TABLE + " n" +
                                "    WHERE nd." + SharedNoteAttributeHelper.COLUMN_INFO_ID_NOTE + " = n._id" +
                                " AND nd." + SharedNoteAttributeHelper.COLUMN_INFO_ARCHIVE + " = 0 "
                )
                        + "   AND nd." + SharedNoteAttributeHelper.COLUMN_INFO_VALUE + " IN ( " + Tools.implodeInt(",", ids) + " )" +
                        " AND n._id != " + IGNORE_IDSHAREDNOTE +
                        " AND nd." + SharedNoteAttributeHelper.COLUMN_INFO_ID_INFO_NOTE + " = " + id_TableAttribute +
                        "   AND ID_TICKET IS NULL AND DELETED IS NULL AND LEVEL < 3 ", null);
        // -99 is returned when no note matches; otherwise the _id of the first matching row.
        long isset = -99;
        if (cursorExist.moveToFirst())
            isset = cursorExist.getLong(0);
        cursorExist.close();

        return isset;
    }
}
