/*
 * Stores clients and their reference entries in two local SQLite tables, and converts between
 * rows, Client objects and cloud JSON. Building a helper takes the shared database handle and runs
 * initialize, whose CREATE and ALTER statements run again on every construction and are allowed to
 * fail. Writes go through insert(Client), which upserts by cloud ID, stamps DATE and then replaces
 * that client's reference rows. Reads go through generate, which rebuilds a Client by column
 * position, loads its group and references, and derives phone regions. ARCHIVE is the soft-delete
 * flag: the filtered list shows only rows with 0, while remove() sets every row to 2.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.ClientReference;
import com.evvador.datas.clients.Group;
import com.evvador.tools.SQLQuery;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientHelper {
	private static final String TAG = "ClientHelper";
	private static final String CLIENTS = "clients";
	/**
	 * Reference rows are linked to a client by the client's cloud ID in ID_CLIENT, not by the
	 * local _id.
	 */
	private static final String CLIENTS_REFERENCES = "clients_references_v2";

	private static final String COLUMN_REFERENCE_ID = "ID";
	private static final String COLUMN_REFERENCE_TYPE = "TYPE";
	private static final String COLUMN_REFERENCE_REFERENCE = "REFERENCE";
	private static final String COLUMN_REFERENCE_ID_CLIENT = "ID_CLIENT";
	private static final String COLUMN_REFERENCE_NAME = "NAME";
	private static final String COLUMN_REFERENCE_ARCHIVE = "ARCHIVE";
	/**
	 * getReferences reads this projection by position: 1 is ID, 3 is REFERENCE, 4 is NAME and 6 is
	 * ARCHIVE. TYPE at 5 is never written or read here.
	 */
	private static final String[] COLUMNS_REFERENCES = new String[] {"_id", COLUMN_REFERENCE_ID, COLUMN_REFERENCE_ID_CLIENT, COLUMN_REFERENCE_REFERENCE, COLUMN_REFERENCE_NAME, COLUMN_REFERENCE_TYPE, COLUMN_REFERENCE_ARCHIVE};

    private static final String COLUMN_CLOUD_ID = "ID";
	private static final String COLUMN_CIVILITY = "CIVILITY";
    private static final String COLUMN_SUPPLIER = "SUPPLIER";
	private static final String COLUMN_FIRSTNAME = "FIRSTNAME";
	private static final String COLUMN_LASTNAME = "LASTNAME";
	private static final String COLUMN_SOCIETY = "SOCIETY";

	private static final String COLUMN_MAIL = "MAIL";
	private static final String COLUMN_MAIL_2 = "MAIL_2";

	private static final String COLUMN_MOBILE = "MOBILE";
	private static final String COLUMN_PHONE = "PHONE";
	private static final String COLUMN_ADDRESS = "ADDRESS";
	private static final String COLUMN_POSTAL = "POSTAL";
	private static final String COLUMN_CITY = "CITY";
	private static final String COLUMN_SEND_BY = "SEND_BY";
	private static final String COLUMN_DATE = "DATE";
	private static final String COLUMN_REFERENCE = "REFERENCE";
	private static final String COLUMN_ID_GROUP = "ID_GROUP";
	private static final String COLUMN_POINTS_NUMBER = "POINTS_NUMBER";
	private static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	private static final String COLUMN_BIRTHDAY = "BIRTHDAY";
	private static final String COLUMN_CATEGORY = "CATEGORY";
	private static final String COLUMN_CREDIT_AMOUNT = "CREDIT_AMOUNT";
	private static final String COLUMN_CREDIT_FIDELITY_AMOUNT = "CREDIT_FIDELITY_AMOUNT";
	private static final String COLUMN_SIRET = "SIRET";
	private static final String COLUMN_TVA = "TVA";
    private static final String COLUMN_TERMS = "TERMS";
	private static final String COLUMN_NAF = "NAF";
	private static final String COLUMN_ID_CLIENT_ACCOUNT = "ID_CLIENT_ACCOUNT";
	private static final String COLUMN_FIDELITY_POINTS = "FIDELITY_POINTS";
	private static final String COLUMN_ARCHIVE = "ARCHIVE";
	private static final String COLUMN_ENABLE_MARKETING = "ENABLE_MARKETING";

	/**
	 * generate reads this projection by position, for example 13 is the cloud ID, 16 ID_GROUP, 29
	 * ARCHIVE and 32 TERMS. FIDELITY_POINTS appears at both 27 and 28, and generate reads 27.
	 * Adding, removing or reordering any entry shifts every later index and makes generate read
	 * the wrong columns.
	 */
	private static final String[] COLUMNS = new String[] {"_id",COLUMN_CIVILITY,COLUMN_FIRSTNAME,COLUMN_LASTNAME, COLUMN_SOCIETY,
			COLUMN_MAIL, COLUMN_MAIL_2, COLUMN_MOBILE, COLUMN_PHONE, COLUMN_ADDRESS, COLUMN_POSTAL, COLUMN_CITY, COLUMN_SEND_BY, COLUMN_CLOUD_ID, COLUMN_DATE, COLUMN_REFERENCE, COLUMN_ID_GROUP,
			COLUMN_POINTS_NUMBER, COLUMN_DESCRIPTION, COLUMN_BIRTHDAY, COLUMN_CATEGORY,COLUMN_CREDIT_AMOUNT, COLUMN_SIRET, COLUMN_TVA, COLUMN_NAF, COLUMN_SUPPLIER, COLUMN_ID_CLIENT_ACCOUNT,
            COLUMN_FIDELITY_POINTS, COLUMN_FIDELITY_POINTS, COLUMN_ARCHIVE, COLUMN_ENABLE_MARKETING, COLUMN_CREDIT_FIDELITY_AMOUNT, COLUMN_TERMS};
	/**
	 * This handle comes from _MainDatabaseHelper, so the transaction begun in insert(JSONArray) is
	 * the one on that shared connection.
	 */
	private final SQLiteDatabase myDataBase;

	ClientHelper(_MainDatabaseHelper mainDatabaseHelper){
		super();
		myDataBase = mainDatabaseHelper.myDataBase;
        // Runs on each construction; the statements below rely on SQLException to skip work that
        // an existing database already has.
        initialize();
	}

    private void initialize(){

		try{
			// On an existing database this throws because the table already exists, and the error
			// is logged and ignored. Newer columns are not listed here; they are added by the
			// ALTER block below.
			myDataBase.execSQL("CREATE TABLE " + CLIENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_CLOUD_ID + " INTEGER, " + COLUMN_DATE + " TEXT, " + COLUMN_CIVILITY + " INTEGER, " +
					COLUMN_BIRTHDAY + " TEXT, "+ COLUMN_CITY + " TEXT, " + COLUMN_POSTAL + " TEXT, " +
					COLUMN_ADDRESS + " TEXT, " + COLUMN_MAIL_2 + " TEXT, " + COLUMN_MAIL + " TEXT, " +
					COLUMN_MOBILE + " TEXT, " + COLUMN_PHONE + " TEXT, " + COLUMN_SOCIETY + " TEXT, " +
					COLUMN_SEND_BY + " INTEGER, " + COLUMN_FIRSTNAME + " TEXT, " + COLUMN_LASTNAME + " TEXT, " +
					COLUMN_SIRET + " TEXT, "+ COLUMN_TVA + " TEXT, "+ COLUMN_NAF + " TEXT, " + COLUMN_CATEGORY + " INTEGER, " +
					COLUMN_DESCRIPTION + " TEXT, " + COLUMN_CREDIT_AMOUNT + " REAL, " + COLUMN_POINTS_NUMBER + " REAL, " +
					COLUMN_ID_GROUP + " INTEGER, " + COLUMN_REFERENCE + " TEXT)");
		}
		catch(SQLException e){
			Debug.e("_MainDatabaseHelper","SQLException",e);
		}

		try{
			myDataBase.execSQL(" CREATE INDEX index_by_cloud_id ON " + CLIENTS + "("+COLUMN_CLOUD_ID+")");
		}
		catch(SQLException e){
			Debug.e(TAG,"SQLException",e);
		}

		// la premiere colonne deja presente interrompt les suivantes
		try{
			// The first ALTER that hits an existing column aborts the rest, so the newest column
			// must stay at the top. On a database that already has TERMS, nothing below it runs,
			// which is correct only if all older columns were added earlier.
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " + COLUMN_TERMS + " TEXT ");
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " + COLUMN_CREDIT_FIDELITY_AMOUNT + " REAL DEFAULT 0");
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " + COLUMN_ENABLE_MARKETING + " INTEGER DEFAULT 0 ");
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " + COLUMN_FIDELITY_POINTS + " REAL");
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " + COLUMN_ID_CLIENT_ACCOUNT + " INTEGER");
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " +  COLUMN_ARCHIVE+" INTEGER");
			myDataBase.execSQL("ALTER TABLE " + CLIENTS + " ADD COLUMN " +  COLUMN_SUPPLIER+" INTEGER");
		}
		catch(SQLException e){
			Debug.e(TAG,"SQLException",e);
		}

		try{
			myDataBase.execSQL("CREATE TABLE " + CLIENTS_REFERENCES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_REFERENCE_ID + " INTEGER, " + COLUMN_REFERENCE_TYPE + " INTEGER, " + COLUMN_REFERENCE_REFERENCE + " TEXT, " +
					COLUMN_REFERENCE_ID_CLIENT + " INTEGER, " + COLUMN_REFERENCE_NAME + " TEXT, " + COLUMN_REFERENCE_ARCHIVE + " INTEGER)");
		}
		catch(SQLException e){
			Debug.e("_MainDatabaseHelper","SQLException",e);
		}

    }

	/**
	 * Builds the shared list query. It always keeps only rows with ARCHIVE = 0, and it adds
	 * category, group and keyword filters when they are given.
	 */
	private Cursor initRequest(String keyWord, int clientCategory, long clientGroupID, int start, int count){
		Debug.d(TAG,"initRequest() is called");
		Debug.d(TAG,"filter = "+keyWord);
		Debug.d(TAG,"category "+clientCategory);
		Debug.d(TAG,"start "+start);
		Debug.d(TAG,"count "+count);

		String limiter = "";
		ArrayList<String> filters = new ArrayList<>();
		String[] filterArgs = null;

        // Category 3 selects rows by the SUPPLIER flag instead of by CATEGORY. Any other positive
        // value must match CATEGORY exactly, and 0 or a negative value adds no category filter.
        if(clientCategory == 3){ // fournisseur
			filters.add(" " + COLUMN_SUPPLIER+" = 1 ");
		}
		else if(clientCategory > 0){
			filters.add(" " + COLUMN_CATEGORY+" = "+clientCategory);
		}

		if(clientGroupID > 0){
			filters.add(" "+COLUMN_ID_GROUP+" = "+clientGroupID); // groupe
		}

		// Because this filter is always present, the WHERE clause is never empty. Rows whose
		// ARCHIVE is NULL are excluded too, since NULL = 0 is not true in SQLite, and so are rows
		// archived with 2 by remove().
		filters.add(" "+COLUMN_ARCHIVE+" = 0 "); // non archivé

		// filtre texte libre
		if(keyWord != null && !keyWord.trim().isEmpty()){

            keyWord = keyWord.trim().toLowerCase(Locale.getDefault());

			// Seven copies of the pattern, one for each ? in the clause below, in the same order:
			// first name, last name, society, reference, mail, mobile and phone. Changing the
			// number of placeholders requires changing this array to match.
			filterArgs = new String[]{"%" + keyWord + "%", "%" + keyWord + "%",
                    "%" + keyWord + "%", "%" + keyWord + "%", "%" + keyWord + "%",
                    "%" + keyWord + "%", "%" + keyWord + "%"};

			// Only the first three name fields go through getReplaceAccentString, on both the
			// column and the bound pattern, so accents are handled there but not for reference,
			// mail or phone. COALESCE turns NULL into '' so that a missing field does not make the
			// OR clause NULL.
			filters.add(" (COALESCE(" + new SQLQuery().getReplaceAccentString("LOWER(" + COLUMN_FIRSTNAME+")")
                    + ", '') LIKE " + new SQLQuery().getReplaceAccentString("?") + "OR COALESCE("
                    + new SQLQuery().getReplaceAccentString("LOWER(" + COLUMN_LASTNAME+")")
                    + ", '') LIKE " + new SQLQuery().getReplaceAccentString("?") + "OR COALESCE("
                    + new SQLQuery().getReplaceAccentString("LOWER(" + COLUMN_SOCIETY+")") + ", '') LIKE "
                    + new SQLQuery().getReplaceAccentString("?") + "OR LOWER(COALESCE("
                    + COLUMN_REFERENCE + ", '')) LIKE ? OR LOWER(COALESCE("
                    + COLUMN_MAIL + ", '')) LIKE ? OR LOWER(COALESCE("
                    + COLUMN_MOBILE + ", '')) LIKE ? OR LOWER(COALESCE("
                    + COLUMN_PHONE + ", '')) LIKE ? ) ");
		}

		// This uses SQLite's "offset, count" LIMIT form: start 20 and count 10 give "20, 10",
		// which skips 20 rows and returns the next 10. When count is 0 or less the limiter stays
		// empty and every matching row is returned.
		if(count > 0){
			limiter = start + ", "+count;
		}

		// tri
		String orderBy = " CASE CATEGORY WHEN 1 THEN UPPER(LASTNAME) ELSE UPPER(SOCIETY) END ";

		// Rows with CATEGORY 1 sort by upper-cased last name, and all others by upper-cased
		// society, in one mixed order.
		return myDataBase.query(CLIENTS, COLUMNS, Tools.implode(" AND ", filters), filterArgs, null, null, orderBy, limiter);
	}

	/**
	 * Each row costs extra queries inside generate for its group and references, so a large page
	 * means many queries.
	 */
	public List<Client> get(String keyWord, int clientCategory, long clientGroupID, int start, int count){
		List<Client> clients = new ArrayList<>();

		Cursor c = initRequest(keyWord, clientCategory, clientGroupID, start, count);

		if (c.moveToFirst()){
			do{
				clients.add(generate(c, false));
			}while (c.moveToNext());
		}
		c.close();

		return clients;
	}

    /**
     * Unlike get, this has no ARCHIVE filter, so archived suppliers are returned as well, sorted
     * by society.
     */
    public List<Client> getProviders(){

		List<Client> clients = new ArrayList<>();

		// tri
		String orderBy = COLUMN_SOCIETY;

		Cursor c = myDataBase.query(CLIENTS, COLUMNS, ""+COLUMN_SUPPLIER+" = 1", null, null, null, orderBy);
		if (c.moveToFirst()){
			do{
				clients.add(generate(c, false));
			}while (c.moveToNext());
		}
		c.close();

		return clients;
	}

	/**
	 * Matches day and month only, so the year of birth is ignored. There is no archive filter here
	 * either.
	 */
	public ArrayList<Client> getBirthdays(Calendar calendar){
		ArrayList<Client> clients = new ArrayList<>();
		Cursor c;

        // Calendar.MONTH is zero-based, hence the +1. For 5 March, MONTH is 2, which gives
        // month_str "03" and day_str "05", the two-digit form that strftime returns.
        int month = 1;
		month += calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String month_str;
		String day_str;
		if(month < 10){
			month_str = "0"+month;
		}
		else{
			month_str = ""+month;
		}
		if(day < 10){
			day_str = "0"+day;
		}
		else{
			day_str = ""+day;
		}

		// LIKE without wildcards acts as an exact comparison here. If BIRTHDAY is not in a form
		// strftime can parse, it yields NULL and the row never matches.
		String date = " strftime('%m', "+COLUMN_BIRTHDAY+") LIKE '"+month_str+"' AND strftime('%d', "+COLUMN_BIRTHDAY+") LIKE '"+day_str+"'";
		c = myDataBase.query(CLIENTS, COLUMNS, date, null, null, null, null);
		if (c.moveToFirst()){
			do{
				clients.add(generate(c, false));
			}while (c.moveToNext());
		}
		c.close();

		return clients;
	}

	/**
	 * Adds deltas to the stored balances, not absolute values. With a stored credit of 10.5 and
	 * creditAmount 2.25, the new value written is Tools.round(12.75, 2). If no row has this cloud
	 * ID, nothing is written and the method still returns true.
	 */
	public boolean updateCredit(long clientCloudID, float creditAmount, float creditFidelityAmount){

		Cursor c = myDataBase.query(CLIENTS,
				new String[]{COLUMN_CREDIT_AMOUNT, COLUMN_CREDIT_FIDELITY_AMOUNT},
				COLUMN_CLOUD_ID+" = ?", new String[]{String.valueOf(clientCloudID)}, null, null, null);
		if (c.moveToFirst()){
			float prec = c.getFloat(0);
            float precFidelity = c.getFloat(1);

			// Both balances are rewritten together, so a zero delta on one simply writes back its
			// rounded current value.
			if(!setCreditCloud(clientCloudID, Tools.round(prec + creditAmount, 2), Tools.round(precFidelity + creditFidelityAmount, 2))){
				return false;
			}
		}
		c.close();
		return true;
	}

	/**
	 * The addition happens inside SQLite in a single statement, so no read is needed. If
	 * FIDELITY_POINTS is NULL, NULL plus the delta stays NULL.
	 */
	public void updateFidelityPoints(long clientCloudID, float fidelityPoints){

		String query = " UPDATE "+CLIENTS+" SET "+COLUMN_FIDELITY_POINTS+" = ( "+COLUMN_FIDELITY_POINTS+" + "+fidelityPoints +" ) " +
				" WHERE "+COLUMN_CLOUD_ID+" = "+clientCloudID;

		myDataBase.execSQL(query);
	}

	public void updateFirstname(long clientCloudID, String firstname){

		// The name is bound as a parameter, and only the numeric cloud ID is concatenated into the
		// SQL.
		String query = " UPDATE "+CLIENTS+" SET "+COLUMN_FIRSTNAME+" = ? " +
				" WHERE "+COLUMN_CLOUD_ID+" = "+clientCloudID;

		myDataBase.execSQL(query, new Object[]{firstname});
	}

	public void updateLastname(long clientCloudID, String lastname){

		String query = " UPDATE "+CLIENTS+" SET "+COLUMN_LASTNAME+" = ? " +
				" WHERE "+COLUMN_CLOUD_ID+" = "+clientCloudID;

		myDataBase.execSQL(query, new Object[]{lastname});
	}

	/**
	 * This writes absolute values; updateCredit computes them. update returns the number of rows
	 * changed, so the result is true even when no row matched.
	 */
	private boolean setCreditCloud(long clientCloudID, float creditAmount, float creditFidelityAmount){
		Debug.d(TAG,"setCreditCloud() is called");
		Debug.d(TAG,"cloudID = "+clientCloudID+" / credit = "+creditAmount+" / creditFidelity = "+creditFidelityAmount);

		ContentValues newValues = new ContentValues();
		newValues.put(COLUMN_CREDIT_AMOUNT, creditAmount);
        newValues.put(COLUMN_CREDIT_FIDELITY_AMOUNT, creditFidelityAmount);
		return myDataBase.update(CLIENTS,newValues, COLUMN_CLOUD_ID+" = ?",new String[]{String.valueOf(clientCloudID)}) >= 0;
	}

	/**
	 * Maps a Client to a full row for both insert and update. POINTS_NUMBER, SIRET, TVA and NAF
	 * are not written, and DATE is set to Tools.now() on every save.
	 */
	private ContentValues getContentValues(Client client){

		ContentValues values = new ContentValues();
		values.put(COLUMN_CLOUD_ID,client.getId());
		values.put(COLUMN_CIVILITY,client.getCivility());
		values.put(COLUMN_FIRSTNAME,client.getFirstName());
		values.put(COLUMN_LASTNAME,client.getLastName());
		values.put(COLUMN_SOCIETY, client.getSociety());
		values.put(COLUMN_MAIL, client.getMail());
		values.put(COLUMN_MAIL_2, client.getSecondaryMail());
		values.put(COLUMN_MOBILE, client.getMobile());
		values.put(COLUMN_PHONE, client.getPhone());
		values.put(COLUMN_ADDRESS, client.getAddress());
		values.put(COLUMN_POSTAL,client.getPostalCode());
		values.put(COLUMN_CITY,client.getCity());
		values.put(COLUMN_DESCRIPTION,client.getDescription());
		values.put(COLUMN_BIRTHDAY,client.getBirthDate());
		values.put(COLUMN_CATEGORY,client.getCategory());

		values.put(COLUMN_SEND_BY,client.getSendBy()?1:0);
		values.put(COLUMN_REFERENCE,client.getReference());
        values.put(COLUMN_SUPPLIER, client.getIsSupplier()?1:0);

        // A client with no group is stored with -99. The group filter in initRequest only applies
        // to IDs above 0, so -99 never matches a chosen group.
        long groupCloudID = -99;
		if(client.getGroup() != null){ groupCloudID = client.getGroup().getId();}
		values.put(COLUMN_ID_GROUP,groupCloudID);
		values.put(COLUMN_CREDIT_AMOUNT,client.getCreditAmount());
        values.put(COLUMN_CREDIT_FIDELITY_AMOUNT,client.getCreditFidelityAmount());
		values.put(COLUMN_DATE, Tools.now());
		values.put(COLUMN_ID_CLIENT_ACCOUNT,client.getIdClientAccount());
		values.put(COLUMN_FIDELITY_POINTS,client.getFidelityPoints());
		values.put(COLUMN_ARCHIVE,client.getArchive());
		values.put(COLUMN_ENABLE_MARKETING,client.getEnableMarketing()?1:0);
        // Invoicing terms must not be null, or this throws before any write. They are stored as
        // JSON text, and generate parses them back with Gson.
        values.put(COLUMN_TERMS, client.getInvoicingTerms().toString());
		return values;
	}

    /**
     * All rows share one transaction. Any exception is logged and the whole batch rolls back.
     */
    public void insert(JSONArray jsonArray){
		myDataBase.beginTransaction();
		try{
			Debug.d(TAG,"insert() is called / jsonArray = "+jsonArray.length());
            insertDB(jsonArray);
			myDataBase.setTransactionSuccessful();
		}
		catch (Exception e){
			Debug.e(TAG,"Exception",e);
		}
		finally {
			myDataBase.endTransaction();
		}
		Debug.d(TAG,"insert() is finished");
	}

    /**
     * Each element is turned back into text and parsed as a JSONObject, so any element that is not
     * an object throws JSONException. That exception stops the loop, and the caller then rolls
     * back the whole batch.
     */
    private void insertDB(JSONArray jsonArray) throws JSONException {

        for (int i =0; i < jsonArray.length(); i++){

			String str=jsonArray.get(i).toString();
			JSONObject json = new JSONObject(str);
            Client c = new Client(json);
			insert(c);
		}
    }

	/**
	 * Has no transaction of its own; a JSONException is logged at debug level and the client is
	 * skipped.
	 */
	public void insert(JSONObject jsonObject){
		try{
			insert(new Client(jsonObject));
		} catch (JSONException e){
			Debug.d(TAG,"JSONException "+e.getMessage());
		}
	}

	/**
	 * Upsert keyed on the cloud ID. It returns true on every path that does not throw, because the
	 * insert and update results are not checked.
	 */
	public boolean insert(Client client){
		ContentValues initialValues = getContentValues(client);

		if(client.getId() > 0) { // clients cloud

			// si le client existe je switch sur de l'update
			long localID = -1;
			// Looks up the local _id so that the update hits the existing row instead of creating
			// a duplicate for the same cloud ID.
			Cursor c = myDataBase.query(CLIENTS,new String[]{"_id", COLUMN_CLOUD_ID},COLUMN_CLOUD_ID+" = ?", new String[]{String.valueOf(client.getId())}, null, null, null);
			if(c.moveToFirst()){
				localID = c.getLong(0);
			}
			c.close();

			if(localID != -1){
				myDataBase.update(CLIENTS, initialValues,"_id = ?", new String[]{String.valueOf(localID)});
				insertReferences(client.getId(), client.getReferences());
				return true;
			}
			else{
				myDataBase.insert(CLIENTS, null, initialValues);
				insertReferences(client.getId(), client.getReferences());
				return true;
			}
		}

		// A client whose ID is 0 or negative always gets a new row. Its references are stored
		// under that same ID, so saving such clients replaces the reference rows of any other
		// client that has the same ID.
		myDataBase.insert(CLIENTS, null, initialValues);
		insertReferences(client.getId(), client.getReferences());
		return true;
	}

	/**
	 * Looks up references by cloud ID, matching how insertReferences stores them.
	 */
	private ArrayList<ClientReference> getReferences(long clientID){

        ArrayList<ClientReference> references = new ArrayList<>();

		Cursor c = myDataBase.query(CLIENTS_REFERENCES,COLUMNS_REFERENCES,COLUMN_REFERENCE_ID_CLIENT+" = "+clientID,null, null, null, null);
		if (c.moveToFirst()){
			do{
				// The argument order follows the ClientReference constructor: id, then name, then
				// reference, then archive.
				references.add(new ClientReference(c.getLong(1), c.getString(4), c.getString(3),c.getInt(6)));

			}while (c.moveToNext());
		}
		c.close();

		if(Debug.debug) {
			Debug.d(TAG, "references = " + references.size());
		}

		return references;
	}

	/**
	 * Replaces rather than merges: all existing rows for the client are deleted first, so a
	 * reference missing from the list is removed. The list must not be null.
	 */
	private void insertReferences(long clientID, ArrayList<ClientReference> references){
		if(Debug.debug) {
			Debug.d(TAG, "insertReferences = " + references.size());
		}

		myDataBase.delete(CLIENTS_REFERENCES, COLUMN_REFERENCE_ID_CLIENT+" = ?", new String[]{String.valueOf(clientID)});

        ContentValues init;
        for(int i = 0; i < references.size(); i++){
            init = new ContentValues();
            init.put(COLUMN_REFERENCE_ID_CLIENT, clientID);
            init.put(COLUMN_REFERENCE_ID, references.get(i).getId());
            init.put(COLUMN_REFERENCE_ARCHIVE, references.get(i).getArchive());
            init.put(COLUMN_REFERENCE_NAME, references.get(i).getName());
            init.put(COLUMN_REFERENCE_REFERENCE, references.get(i).getReference());

			myDataBase.insert(CLIENTS_REFERENCES, null, init);
        }
	}

	/**
	 * Returns null for IDs of 0 or less and for unknown IDs.
	 */
	public Client getByCloudID(long cloudID){
        if(cloudID <= 0){
			return null;
		}
		Client client = null;

		// Ordering by ARCHIVE means that if several rows share a cloud ID, the one with the lowest
		// archive value comes first, with NULL before 0 and 0 before 2. Archived rows are still
		// returned.
		Cursor c = myDataBase.query(CLIENTS,COLUMNS,COLUMN_CLOUD_ID+" = ?", new String[]{String.valueOf(cloudID)}, null, null, COLUMN_ARCHIVE);
		if (c.moveToFirst()){
			client = generate(c, true);
		}
		c.close();

		return client;
	}

	/**
	 * The modal flag is only passed on to the group lookup.
	 */
	private Client generate(Cursor c, boolean modal){

		// Position 16 is ID_GROUP. A stored -99 for "no group" is passed on as it is.
		Group clientGroup = MyApplication.getInstance().getDatabase().clientGroupHelper.get(c.getLong(16), modal);

		// The positions follow COLUMNS: 13 cloud ID, 1 civility, 20 category, 25 supplier flag,
		// then text fields 2 to 11, 18 and 19.
		Client _client = new Client(c.getLong(13),c.getInt(1),c.getInt(20),c.getInt(25)==1,
				c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),
				c.getString(7),c.getString(8),c.getString(9),c.getString(10),
				c.getString(11),clientGroup,c.getString(18),c.getString(19));
		_client.setCreditAmount(c.getFloat(21));
		_client.setCreditFidelityAmount(c.getFloat(31));
		_client.setSendBy(c.getInt(12)==1);
		_client.setIdClientAccount(c.getLong(26));

		// TERMS is NULL for rows that existed before the column was added by ALTER, and for those
		// rows the invoicing terms are left as the Client sets them.
		if(!c.isNull(32)){
			_client.setInvoicingTerms(new Gson().fromJson(c.getString(32), JsonArray.class));
		}

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		// With a null default region, libphonenumber can only parse numbers written in
		// international form with a leading +. Any other number throws, and its country stays
		// unset.
		try {
			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(_client.getMobile(), null);
			_client.setPhoneCountry( phoneUtil.getRegionCodeForNumber(numberProto) );
		} catch (NumberParseException e) { }

		try {
			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(_client.getPhone(), null);
			_client.setPhone2Country( phoneUtil.getRegionCodeForNumber(numberProto) );
		} catch (NumberParseException e) { }

        _client.setFidelityPoints(c.getFloat(27));
		_client.setArchive(c.getInt(29));
		_client.setEnableMarketing(c.getInt(30)==1);
		// This is one more query per client, keyed by cloud ID.
		_client.setReferences(getReferences(_client.getId()));

		return _client;
	}

	/**
	 * A hard delete by cloud ID. Reference rows for the client are not deleted here.
	 */
	public void remove(long clientCloudID){
		myDataBase.delete(CLIENTS, COLUMN_CLOUD_ID+" = "+clientCloudID, null);
	}

    /**
     * Checks the notes table by cloud client ID, and returns true if at least one note refers to
     * the client.
     */
    public boolean isUsed(long clientCloudID){

		Cursor c = myDataBase.query("notes",
                new String[]{"_id"},
                " ID_CLOUD_CLIENT = ? ", new String[]{String.valueOf(clientCloudID)}, null, null, null);
		boolean exist = c.getCount()>0;
        c.close();
		return exist;
    }

	/**
	 * Soft-archives every client by setting ARCHIVE to 2, which hides them from the filtered list,
	 * and deletes every reference row. A later insert of the same cloud ID updates the row in
	 * place and writes the client's own archive value again.
	 */
	public void remove(){
        ContentValues values = new ContentValues();
		values.put(COLUMN_ARCHIVE, 2);
        myDataBase.update(CLIENTS, values, null, null);
		myDataBase.delete(CLIENTS_REFERENCES, null, null);
	}

	/**
	 * Returns 0 when no row has this cloud ID.
	 */
	public float getFidelityPoints(long clientCloudID){

		float points = 0;
		String[] filterArgs = new String[]{String.valueOf(clientCloudID)};
		Cursor c = myDataBase.query(CLIENTS, new String[]{COLUMN_FIDELITY_POINTS}, ""+COLUMN_CLOUD_ID+" = ? ", filterArgs, null, null, null);
		if(c.moveToFirst()){
			points = c.getFloat(0);
		}
		c.close();

		return points;
	}

}
