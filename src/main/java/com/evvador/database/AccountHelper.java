/*
 * Stores the merchant account as a JSON string in a single-row ACCOUNT table, next to a
 * device-info JSON string and the time of the last account write. The constructor creates the
 * table and adds the later columns; insert overwrites or creates the row inside a transaction and
 * then reinitializes MerchantAccount. getGson and getDeviceInfo parse the stored strings back into
 * Gson objects, while updateDeviceInfo rewrites only the device column.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class AccountHelper {
	
	private final String TABLE = "ACCOUNT";
	
	private final static String COLUMN_JSON_DATA = "JSON_VALUE";
	private final static String COLUMN_LAST_UPDATE = "LAST_UPDATE";
	private final static String COLUMN_DEVICE_DATA = "JSON_DEVICE";

	public static final String ONLINE_ORDER_GESTION = "ONLINE_ORDER_GESTION";
	public static final String ORDER_GESTION = "ORDER_GESTION";
	public static final String STOCK_PARTS_GESTION = "STOCK_PARTS_GESTION";
	public static final String GLORY_RECYCLER_GESTION = "GLORY_RECYCLER_GESTION";
	public static final String RESERVE_GESTION = "RESERVE_GESTION";
	public static final String DELIVERECT_GESTION = "DELIVERECT_GESTION";
	public static final String STOCK_GESTION = "STOCK_GESTION";
	public static final String KITCHEN_DISPLAY_GESTION = "KITCHEN_DISPLAY_GESTION";
	public static final String CASHKEEPER_RECYCLER_GESTION = "CASHKEEPER_RECYCLER_GESTION";
	public static final String SHARED_NOTE_GESTION = "SHARED_NOTE_GESTION";
	public static final String FIDELITY_GESTION = "FIDELITY_GESTION";
	public static final String FISCAL_LAW_GESTION = "FISCAL_LAW_GESTION";
	public static final String KLIXI_BEAUTY_GESTION = "KLIXI_BEAUTY_GESTION";
	public static final String RENVOVEX_RECYCLER_GESTION = "RENVOVEX_RECYCLER_GESTION";
	public static final String CASHSPEED_RECYCLER_GESTION = "CASHSPEED_RECYCLER_GESTION";
	public static final String PMS_GESTION = "PMS_GESTION";
	public static final String PAYMENT_LINK_GESTION = "PAYMENT_LINK_GESTION";
	public static final String CASHLESS_GESTION = "CASHLESS_GESTION";

	public static final int RESALER_EVVADOR = 1;
	public static final int RESALER_MONEY30 = 54;
	public static final int AGENCY_ALROTRO = 178;
	public static final int AGENCY_SMILE_AND_PAY = 238;

	private static final String TAG = "AccountHelper";
	private final SQLiteDatabase myDataBase;
	
	public AccountHelper(_MainDatabaseHelper mainHelper){
		Debug.d(TAG, "AccountHelper is called");
		myDataBase = mainHelper.myDataBase;
		initialize();
	}

	private void initialize() {
		Debug.d(TAG, "initialize() is called");
		// Creating an existing table throws SQLException, which is logged and ignored, so
		// initialize can run on every construction.
		try {
			// The table starts with only JSON_VALUE; the other two columns come from the ALTERs
			// below, so older databases gain them as well.
			myDataBase.execSQL(" CREATE TABLE " + TABLE + " (" +
					/** TEXT */    COLUMN_JSON_DATA + " TEXT" +
					")");
		} catch (SQLException e) {
			Debug.e("_MainDatabaseHelper", "SQLException", e);
		}

		try {
			// Each ALTER has its own try, so DEVICE_DATA is added even where LAST_UPDATE exists.
			myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_LAST_UPDATE + " TEXT");
		} catch (SQLException e) {
			Debug.e(TAG, "SQLException " + e.getMessage());
		}
		try {
			myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_DEVICE_DATA + " TEXT");
		} catch (SQLException e) {
			Debug.e(TAG, "SQLException " + e.getMessage());
		}

	}

	
	public JsonObject getGson(){

		Debug.d(TAG, "getGson() is called");
		JsonObject object = new JsonObject();
		String[] columns = new String [] {
				COLUMN_JSON_DATA
		};
		Cursor cursor = myDataBase.query(TABLE, columns, null, null, null, null, null);
		// Only the first row is read; with no row an empty JsonObject is returned.
		if (cursor.moveToFirst()) {
			JsonObject oldObject = new Gson().fromJson(cursor.getString(0), JsonObject.class);
			object = oldObject;

		}

		cursor.close();
		Debug.d(TAG, "getGson() = " + object.toString());
		return object;
	}

	public void updateDeviceInfo(JsonObject deviceInfo) {
		Debug.d(TAG, "updateDeviceInfo() = " + deviceInfo.toString());
		ContentValues content = new ContentValues();
		content.put(COLUMN_DEVICE_DATA, deviceInfo.toString());
		// No where clause: every row is updated, and with no row yet nothing is written, so insert
		// must have created the row first.
		myDataBase.update(TABLE, content, null, null);
	}

	public JsonObject getDeviceInfo() {
		JsonObject object = new JsonObject();
		Cursor cursor = myDataBase.query(TABLE, new String [] { COLUMN_DEVICE_DATA }, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Gson returns null for a NULL column, so the empty object is kept in that case.
			JsonObject oldObject = new Gson().fromJson(cursor.getString(0), JsonObject.class);
			if (oldObject != null) {
				object = oldObject;
			}
		}
		cursor.close();
		return object;
	}
	
	public void insert(JSONObject jsonAccount){

		// The row count and the write share one transaction, keeping the table at one row: an
		// existing row is overwritten, otherwise one is inserted.
		myDataBase.beginTransaction();
		try {
			ContentValues content = new ContentValues();
			content.put(COLUMN_JSON_DATA, jsonAccount.toString());
			// LAST_UPDATE is refreshed on every write; JSON_DEVICE is left as it was by update and
			// empty after a first insert.
			content.put(COLUMN_LAST_UPDATE, Tools.now());
			Cursor c = myDataBase.query(TABLE, new String[] { COLUMN_JSON_DATA }, null, null, null, null, null);
			if (c.getCount() > 0) {
				Debug.d(TAG, "update() is called");
				myDataBase.update(TABLE, content, null, null);
			} else {
				Debug.d(TAG, "insert() is called");
				myDataBase.insert(TABLE, null, content);
			}
			c.close();

			if (Debug.debug) {
				Debug.text(TAG, jsonAccount.toString());
			}
			// Without this call endTransaction rolls the write back.
			myDataBase.setTransactionSuccessful();
		} finally {
			// MerchantAccount is reset below only if nothing threw; an exception passes through
			// this finally and skips the reset.
			myDataBase.endTransaction();
		}

		// reset
		MerchantAccount.Companion.getInstance().initialize();

	}

	/**
	 * Returns the same constant string on every call; nothing is read from the table.
	 */
	public String getSubscriptionLink() {
		Debug.d(TAG, "getSubscriptionLink() is called");
		String BASE_URL = "https://cloud.example/login/#!/?continue=%2Fmy%2F";
		return  BASE_URL;
	}

}
