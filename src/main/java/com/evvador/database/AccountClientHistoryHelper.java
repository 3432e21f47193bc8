/*
 * Keeps a per-note ledger of client credit changes in an SQLite table on the database held by
 * _MainDatabaseHelper. The constructor creates and migrates the table; insert writes one row per
 * note with the client's prior credit and the amount, then records a tracing event; getCursor and
 * get read a note's first row back, deriving the new credit as old credit plus amount.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.CreditHistory;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class AccountClientHistoryHelper {
	
	public static String TAG = "AccountClHistoryHelper";
	public final static String TABLE = "account_client_history";
	private final static String COLUMN_ID = "_id";
	private final static String COLUMN_ID_CLIENT = "ID_CLIENT";
	private final static String COLUMN_DATE = "DATE";
	private final static String COLUMN_OLD_CREDIT = "OLD_CREDIT";
	private final static String COLUMN_VALUE = "VALUE";
	private final static String COLUMN_ASSOCIED_ID = "ASSOCIED_ID";
	private final static String COLUMN_N_DOCUMENT = "N_DOCUMENT";
	private final static String COLUMN_SIGNATURE = "SIGNATURE";

	private final SQLiteDatabase myDataBase;
	/**
	 * Source of both the database and myContext, which the tracing call in insert needs.
	 */
	private final _MainDatabaseHelper activity;
	AccountClientHistoryHelper(_MainDatabaseHelper dbHelper) {
		this.activity = dbHelper;
		myDataBase = activity.myDataBase;
		// On an existing table CREATE fails with SQLException, which is logged and ignored, so the
		// constructor can run on every start.
		try {
			myDataBase.execSQL("CREATE TABLE " + TABLE + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_ID_CLIENT + " INTEGER, " +
					COLUMN_VALUE + " REAL, " +
					COLUMN_DATE + " TEXT, " +
					COLUMN_OLD_CREDIT + " REAL, " +
					COLUMN_N_DOCUMENT + " TEXT, " +
					COLUMN_ASSOCIED_ID + " INTEGER" +
					")");
		} catch (SQLException e) {
			Debug.e(TAG, "SQLException " + e.getMessage());
		}

		// The UPDATE shares the ALTER's try: once SIGNATURE exists the ALTER throws and the
		// ID_CLIENT remap is skipped, so it runs only on the pass that adds the column.
		try {
			myDataBase.execSQL(" ALTER TABLE account_client_history ADD COLUMN " + COLUMN_SIGNATURE + " TEXT ");
			Debug.d("_MainDatabaseHelper", "UPDATE TABLE ID_CLIENT");
			// Replaces each stored ID_CLIENT with the ID of the client whose _id it held; a row
			// holding 7 takes the ID of the clients row with _id 7, or becomes NULL if none
			// exists.
			myDataBase.execSQL(" UPDATE account_client_history SET ID_CLIENT = (SELECT c.ID from clients c WHERE c._id = ID_CLIENT) ");
		} catch (SQLException e) {
			Debug.e("_MainDatabaseHelper", "SQLException", e);
		}

	}

	/**
	 * Plain holder for one row, with newCredit computed rather than stored.
	 */
	public static class ClientAccountCursor {
		public long id;
        public long idNote;
		public long idClient;
		public float oldCredit;
		public float newCredit;
		public String date;
		public String nDocument;
		public float amount;

		public ClientAccountCursor() {}
	}

	public ClientAccountCursor getCursor(long noteId) {
		String[] columns = new String[] {COLUMN_ID, COLUMN_ID_CLIENT, COLUMN_DATE, COLUMN_ASSOCIED_ID, COLUMN_OLD_CREDIT, COLUMN_VALUE, COLUMN_N_DOCUMENT };
		// When several rows share the note id only the first is used; no match returns null.
		Cursor cursor = myDataBase.query(TABLE, columns, COLUMN_ASSOCIED_ID + " = ?", new String[]{String.valueOf(noteId)}, null, null, null);
        ClientAccountCursor clientAccountCursor = null;
		if (cursor.moveToFirst()) {
			clientAccountCursor = new ClientAccountCursor();
			// Indexes follow the columns array, not the table layout: 2 is DATE and 3 is
			// ASSOCIED_ID.
			clientAccountCursor.id = cursor.getLong(0);
			clientAccountCursor.idClient = cursor.getLong(1);
			clientAccountCursor.idNote = cursor.getLong(3);
			clientAccountCursor.date = cursor.getString(2);
			clientAccountCursor.nDocument = cursor.getString(6);
			clientAccountCursor.oldCredit = cursor.getFloat(4);
			// For example OLD_CREDIT 10.0 and VALUE -2.5 give newCredit 7.5.
			clientAccountCursor.newCredit = cursor.getFloat(4) + cursor.getFloat(5);
			clientAccountCursor.amount = cursor.getFloat(5);
		}
		cursor.close();
		return clientAccountCursor;
	}

	public CreditHistory get(long noteId) {
		ClientAccountCursor clientAccountCursor = getCursor(noteId);
		if (clientAccountCursor != null) {
            return new CreditHistory(clientAccountCursor.id, clientAccountCursor.oldCredit, clientAccountCursor.amount);
		} else {
			return null;
		}
	}

	public boolean insert(float value, long id_note, NoteTicket noteTicket) {
		Debug.d(TAG, "insert is called");
		Debug.d(TAG, "id = " + id_note);
		Debug.d(TAG, "amount = " + value);
		ContentValues content = new ContentValues();
		content.put(COLUMN_ID_CLIENT, noteTicket.getClient().getId());
		content.put(COLUMN_DATE, noteTicket.getDate());
		content.put(COLUMN_ASSOCIED_ID, id_note);
		// OLD_CREDIT is the client's total credit as returned at insert time; value is stored
		// apart, so readers add the two to get the new balance.
		content.put(COLUMN_OLD_CREDIT, noteTicket.getClient().getTotalCreditAmount());
		content.put(COLUMN_VALUE, value);
		content.put(COLUMN_N_DOCUMENT, noteTicket.getTicketReference());
		long id_inserted = myDataBase.insert(TABLE, null, content);

		// SQLiteDatabase.insert returns -1 on failure, so the tracing event is written only for a
		// stored row and the return value tells the caller which happened.
		if (id_inserted > 0) {
			// The tracing line carries the client text, ticket reference, amount, new row id and
			// client id as data_1 to data_5.
			HashMap<String, String> dataValues = new HashMap<>();
			dataValues.put("data_1", noteTicket.getClient().toString());
			dataValues.put("data_2", noteTicket.getTicketReference());
			dataValues.put("data_3", String.valueOf(value));
			dataValues.put("data_4", String.valueOf(id_inserted));
			dataValues.put("data_5", String.valueOf(noteTicket.getClient().getId()));
			MyApplication.getInstance().getTracing().addCustomOperation(activity.myContext, CustomEvents.ACCOUNT_CLIENT, TracingDatabaseManager.getJsonLine(activity.myContext, CustomEvents.ACCOUNT_CLIENT, dataValues).toString());
			return true;
		} else {
			return false;
		}
	}
	
}
