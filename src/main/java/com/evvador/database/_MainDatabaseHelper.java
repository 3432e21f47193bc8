/*
 * Copies a prebuilt SQLite file from the app assets into a per-sync-code database path, opens it,
 * and wires dozens of table helpers to it. initDatabase must run first: it fixes the shared static
 * paths, createDataBase copies the asset when no usable file exists there, and openDataBase opens
 * the handle and builds every helper. reset and resetTracing then depend on those helpers and on
 * myDataBase. The SQLiteOpenHelper machinery only manages its own file named by TAG, and its
 * onCreate and onUpgrade do nothing, so the schema comes entirely from the copied asset.
 */
package com.evvador.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvador.R;
import com.evvador.database.datas.ClientAttributesHelper;
import com.evvador.database.datas.ClientAttributesValuesHelper;
import com.evvador.database.datas.FreeTypeHelper;
import com.evvador.database.datas.OperatorHelper;
import com.evvador.database.datas.PaymentMeanHelper;
import com.evvador.database.datas.PricePeriodHelper;
import com.evvador.database.datas.ProductHelper;
import com.evvador.database.datas.ProfileHelper;
import com.evvador.database.datas.RubricHelper;
import com.evvador.database.datas.SaleMethodHelper;
import com.evvador.database.datas.TaxGroupingSQLHelper;
import com.evvador.database.datas.TvaRateHelper;
import com.evvador.database.discounts.DiscountProductRubricHelper;
import com.evvador.database.discounts.DiscountsHelper;
import com.evvador.database.shared_notes.SharedNoteAttributeHelper;
import com.evvador.database.shared_notes.SharedNoteDetailHelper;
import com.evvador.database.shared_notes.SharedNoteHelper;
import com.evvador.database.shared_notes.SharedNotePaymentHelper;
import com.evvador.database.shared_tickets.AdditionalTaxHelper;
import com.evvador.database.shared_tickets.FiscalLawHelper;
import com.evvador.database.shared_tickets.InvoiceHelper;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.NoteDetailTVAHelper;
import com.evvador.database.shared_tickets.NoteTVAHelper;
import com.evvador.database.shared_tickets.TicketAttributeHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.database.WaitingNotePmsBookingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two database files are involved: the one SQLiteOpenHelper manages under the name TAG, and the
 * copied data file at DB_PATH, which is held in myDataBase and used by all queries and helpers
 * here.
 */
public class _MainDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Used both as the helper version and inside DB_NAME, so raising it also changes which asset
	 * is copied.
	 */
	private static final int DATABASE_VERSION = 20;
	/**
	 * Static and set by initDatabase, so all instances in the process share the last sync code's
	 * path; calling initDatabase with another code redirects every later check, copy and open.
	 */
	public static String DB_PATH_NAME;
	/**
	 * Absolute file path resolved from DB_PATH_NAME through Context.getDatabasePath, also static
	 * and shared.
	 */
	public static String DB_PATH;
	/**
	 * Asset file name copied by copyDataBase; with version 20 it evaluates to "DATABASE_20".
	 */
	public static String DB_NAME = "DATABASE_"+DATABASE_VERSION;
	public SQLiteDatabase myDataBase;


// Table names
	public static final	String TAG = "_MainDatabaseHelper";
	/**
	 * Table-name constants exposed to other code; the queries in this class spell their table
	 * names inline instead.
	 */
	public static final String SALE_METHODS = "sale_methods";
	public static final String TVACODES = "tva_codes";
	public static final String LOGS = "logs";
	

	/**
	 * Kept for reading assets in copyDataBase and passed to the helpers whose constructors take a
	 * Context.
	 */
	public final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to
	 * the application assets and resources.
	 *
	 * @param context
	 */


	public _MainDatabaseHelper(Context context) {
		// The helper's own database is named by TAG, not by the sync code, so getReadableDatabase
		// and getWritableDatabase below never open the file at DB_PATH.
		super(context, TAG, null, DATABASE_VERSION);
		Debug.d(TAG, "_MainDatabaseHelper() is called");
		this.myContext = context;

	}

	/**
	 * Opens the database for the given sync code, copying it from the assets first if needed.
	 */

	public void initDatabase(Context context, String syncCode){
		// For example, syncCode "ABC" gives "DATABASE_V1_ABC", so each sync code keeps its own
		// database file.
		DB_PATH_NAME = "DATABASE_V1_"+ syncCode;

		DB_PATH = context.getDatabasePath(DB_PATH_NAME).getPath();

		Debug.d(TAG, "DB_PATH "+DB_PATH);

		// Any failure, including one thrown by a helper constructor inside openDataBase, is only
		// logged and shown in a dialog; callers are not told, and myDataBase or some helpers may
		// remain unset.
		try
		{
			createDataBase();
			openDataBase();
		}
		catch (SQLException sqle)
		{
			Debug.e(TAG, "SQLException "+sqle.getMessage());
			new MyAlertDialog(R.string.error, R.string.error_initializing_database, context, null).show();
		}
		catch (Exception e)
		{
			Debug.e(TAG, "Exception "+e.getMessage());
			new MyAlertDialog(R.string.error, R.string.error_initializing_database, context, null).show();
		}


	}

	/**
	 * Opens a throwaway in-memory database just to ask the SQLite library for its version, closing
	 * both cursor and database in finally; returns "" if the query fails or yields no row,
	 * otherwise "SQLITE V" followed by the reported version.
	 */
	public String getSQLiteVersion(){
		String version = "";

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
			cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);

			if (cursor.moveToNext()) {
				version = "SQLITE V" + cursor.getString(0);
			}

		} catch (Exception e) {
			Debug.e(TAG, "Exception "+e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return version;
	}

	/**
	 * Prefixes each column with the table string exactly as given, adding no dot, then joins the
	 * list through Tools.implode with ", "; table "n." and columns {"_id","LEVEL"} give the
	 * elements "n._id" and "n.LEVEL".
	 */
	public String implodeColumns(String table, String[] columns){
		ArrayList<String> columnsArray = new ArrayList<>();

		for(int i = 0; i < columns.length; i++){
			columnsArray.add(table+columns[i]);
		}

		return Tools.implode(", ", columnsArray);
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 *
	 * */
	private void createDataBase(){
		// The first check only decides whether to touch the helper's own database, which runs the
		// empty onCreate or onUpgrade; it does not change the file at DB_PATH.
		boolean dbExist = checkDataBase();

		if(dbExist){
			this.getWritableDatabase();

		}

		// Checked again so the copy happens only when DB_PATH still cannot be opened read-write.
		dbExist = checkDataBase();

		if(!dbExist){
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase();

			// getReadableDatabase above creates the helper's file in the app database directory,
			// which leaves that directory in place for the FileOutputStream to DB_PATH.
			try {

				copyDataBase();

			} catch (IOException e) {
				Debug.e(TAG, "IOException", e);
				// Removes a partly written copy so the next checkDataBase does not find a
				// truncated file and skip the copy.
				new File(DB_PATH).delete();
			}
		}

	}

	/**
	 * Check if the sqlite database already exists to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		// Opens without a create flag, so a missing file throws and leads to false; a file SQLite
		// cannot open read-write for any other reason also reads as absent and gets overwritten by
		// a fresh copy.
		Debug.d(TAG, "checkDataBase() is called");
		SQLiteDatabase checkDB = null;

		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE );
		}catch(Exception e){
			Debug.e(TAG, "Exception", e);
			//database does't exist yet.
		}

		if(checkDB != null){
			checkDB.close();
		}
		Debug.d(TAG, "checkDataBase = "+(checkDB != null));
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException{

		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Nested try/finally blocks close the output stream before the input stream, and close
		// both even when reading or writing throws.
		try {
			// Path to the just created empty db
			String outFileName = DB_PATH;

			//Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				//transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, so the loop stops on any non-positive count;
				// each pass writes only the bytes actually read, so a final partial 1024-byte
				// block is not padded.
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}

				//Close the streams
				myOutput.flush();
			} finally {
				myOutput.close();
			}
		} finally {
			myInput.close();
		}

	}

	/**
	 * Throws SQLException if DB_PATH cannot be opened; initDatabase catches it, and in that case
	 * none of the helpers below are built.
	 */
	private void openDataBase() throws SQLException {

		//Open the database
		String myPath = DB_PATH;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

		// Helpers are created only after myDataBase is open because CustomTracingHelper,
		// TvaRateHelper and ClientAttributesValuesHelper receive that handle directly; the rest
		// receive this helper, and some also receive the context.
		clientHelper = new ClientHelper(this);
		noteHelper = new TicketHelper(this);
		noteDetailTVAHelper = new NoteDetailTVAHelper(this);
		serviceHelper = new ServiceHelper(this);
		totalPeriodHelper = new TotalPeriodHelper(this);
		assetSettingHelper = new AssetSettingHelper(this);
		duplicataHelper = new DuplicataHelper(this);
		roomHelper = new RoomHelper(this);
		cashValueHistoryHelper = new CashValueHistoryHelper(this);
		fiscalLawHelper = new FiscalLawHelper(this);
		orderIntentHelper = new OrderIntentHelper(this);
		serviceCashflowHelper = new ServiceCashflowHelper(this);
		kitchenTracingHelper = new KitchenTracingHelper(this);
		cashRecyclerHistoryHelper = new CashRecyclerHistoryHelper(this);
		kitchenDisplayHistoryHelper = new KitchenDisplayHistoryHelper(this);
		noteDetailHelper = new NoteDetailHelper(this);
		invoiceHelper = new InvoiceHelper(this);
		ticketAttributeHelper = new TicketAttributeHelper(this);
		paymentHelper = new CashFlowHelper(this);
		archiveHelper = new ArchiveHelper(this);
		freeTypeHelper = new FreeTypeHelper(this);
		printingTaskHelper = new PrintingTaskHelper(this);

		sharedNoteHelper = new SharedNoteHelper(this);
		sharedNoteDetailHelper = new SharedNoteDetailHelper(this);
		sharedNoteAttributeHelper = new SharedNoteAttributeHelper(this);
		sharedNotePaymentHelper = new SharedNotePaymentHelper(this);
		payerHelper = new PayerHelper(this);
		customFilterHelper = new CustomFilterHelper(this);
		// Receives the raw handle, so it keeps pointing at this file even if initDatabase later
		// reassigns myDataBase.
		customTracingHelper = new CustomTracingHelper(myDataBase);
		webshopOrderHelper = new WebshopOrderHelper(this);
		comProHelper = new DetailCommentHelper(this);
		tvaRateHelper = new TvaRateHelper(myDataBase);
		printerHelper = new PrinterHelper(this);
		clientAttributesHelper = new ClientAttributesHelper(this);
		clientAttributesValuesHelper = new ClientAttributesValuesHelper(myDataBase);
		saleMethodHelper = new SaleMethodHelper(this);
		infoNoteHelper = new InfoNoteHelper(this.myContext, this);
		tvaCodeHelper = new TaxGroupingSQLHelper(this);
		productFavoriteHelper = new ProductFavoriteHelper(this);
		rubricFavoriteHelper = new RubricFavoriteHelper(this);
		clientGroupHelper = new ClientGroupHelper(this);
		orderLevelHelper = new OrderLevelHelper(this);
		timeSlotHelper = new TimeSlotHelper(this);
		syncWaitingNoteHelper = new SyncWaitingNoteHelper(this);
		stockModelHelper = new StockModelHelper(this);
		rubricHelper = new RubricHelper(this);
		productHelper = new ProductHelper(this);
		pricePeriodHelper = new PricePeriodHelper(this);
		productGalleryHelper = new ProductGalleryHelper(this);
		productCategoryHelper = new ProductCategoryHelper(this);
		barCodeHelper = new BarCodeHelper(this);
		kitchenLevelHelper = new KitchenLevelHelper(this);
		cbReceiptHelper = new CBReceiptHelper(this);
		pointOfSaleHelper = new PointOfSaleHelper(this);
		accountantBankHelper = new AccountantBankHelper(this);
		noteTvaHelper = new NoteTVAHelper(this);
		additionalTaxHelper = new AdditionalTaxHelper(this);
		permissionHelper = new PermissionHelper(this);
		documentHierarchyHelper = new DocumentHierarchyHelper(this.myContext, this);
		profileHelper = new ProfileHelper(this);
		logHelper = new OperatorHelper(this);
		paymentMeanHelper = new PaymentMeanHelper(this);
		advancePaymentHelper = new AdvancePaymentHelper(this);
		accountClientHistoryHelper = new AccountClientHistoryHelper(this);
		cashFundHelper = new CashFundHelper(this.myContext, this);
		noteSignatureHelper = new NoteSignatureHelper(this.myContext, this);
		justificatifSignatureHelper = new JustificatifSignatureHelper(this);
		accountHelper = new AccountHelper(this);
		notePictureHelper = new NotePictureHelper(this.myContext, this);
		discountsHelper = new DiscountsHelper(this.myContext, this);
		discountProductRubricHelper = new DiscountProductRubricHelper(this.myContext, this);

		waitingNotePmsBookingsHelper = new WaitingNotePmsBookingsHelper(this.myContext, this);
	}

	/**
	 * All helper fields are null until openDataBase completes, and reset and resetTracing
	 * dereference them without checks.
	 */
	public InfoNoteHelper infoNoteHelper;
	public CashFlowHelper paymentHelper;
	public NotePictureHelper notePictureHelper;
	public SyncWaitingNoteHelper syncWaitingNoteHelper;
	public KitchenLevelHelper kitchenLevelHelper;
	public PricePeriodHelper pricePeriodHelper;
	public CashRecyclerHistoryHelper cashRecyclerHistoryHelper;
	public KitchenDisplayHistoryHelper kitchenDisplayHistoryHelper;
	public DetailCommentHelper comProHelper;
	public TotalPeriodHelper totalPeriodHelper;
	public OrderLevelHelper orderLevelHelper;
	public ClientHelper clientHelper;
	public NoteDetailHelper noteDetailHelper;
	public TimeSlotHelper timeSlotHelper;
	public InvoiceHelper invoiceHelper;
	public SaleMethodHelper saleMethodHelper;
	public ServiceCashflowHelper serviceCashflowHelper;
	public TicketAttributeHelper ticketAttributeHelper;
	public AccountantBankHelper accountantBankHelper;
	public OrderIntentHelper orderIntentHelper;
	public NoteSignatureHelper noteSignatureHelper;
	public ArchiveHelper archiveHelper;
	public CBReceiptHelper cbReceiptHelper;
	public KitchenTracingHelper kitchenTracingHelper;
	public ProductGalleryHelper productGalleryHelper;
	public CustomFilterHelper customFilterHelper;
	public ProductFavoriteHelper productFavoriteHelper;
	public RubricFavoriteHelper rubricFavoriteHelper;
	public ClientGroupHelper clientGroupHelper;
	public AssetSettingHelper assetSettingHelper;
	public FreeTypeHelper freeTypeHelper;
	public RoomHelper roomHelper;
	public ServiceHelper serviceHelper;
	public TaxGroupingSQLHelper tvaCodeHelper;
	public FiscalLawHelper fiscalLawHelper;
	public SharedNoteHelper sharedNoteHelper;
	public SharedNoteDetailHelper sharedNoteDetailHelper;
	public SharedNoteAttributeHelper sharedNoteAttributeHelper;
	public TvaRateHelper tvaRateHelper;
	public SharedNotePaymentHelper sharedNotePaymentHelper;
	public RubricHelper rubricHelper;
	public PayerHelper payerHelper;
	public WebshopOrderHelper webshopOrderHelper;
	public PrinterHelper printerHelper;
	public ClientAttributesHelper clientAttributesHelper;
	public ClientAttributesValuesHelper clientAttributesValuesHelper;
	public DiscountProductRubricHelper discountProductRubricHelper;
	public DiscountsHelper discountsHelper;
	public CustomTracingHelper customTracingHelper;
	public JustificatifSignatureHelper justificatifSignatureHelper;
	public BarCodeHelper barCodeHelper;
	public NoteDetailTVAHelper noteDetailTVAHelper;
	public TicketHelper noteHelper;
	public AdditionalTaxHelper additionalTaxHelper;
	public NoteTVAHelper noteTvaHelper;
	public PrintingTaskHelper printingTaskHelper;
	public PointOfSaleHelper pointOfSaleHelper;
	public StockModelHelper stockModelHelper;
	public OperatorHelper logHelper;
	public ProductCategoryHelper productCategoryHelper;
	public ProductHelper productHelper;
	public DuplicataHelper duplicataHelper;
	public PermissionHelper permissionHelper;
	public DocumentHierarchyHelper documentHierarchyHelper;
	public PaymentMeanHelper paymentMeanHelper;
	public AccountHelper accountHelper;
	public ProfileHelper profileHelper;
	public AdvancePaymentHelper advancePaymentHelper;
	public AccountClientHistoryHelper accountClientHistoryHelper;
	public WaitingNotePmsBookingsHelper waitingNotePmsBookingsHelper;
	public CashFundHelper cashFundHelper;
	public CashValueHistoryHelper cashValueHistoryHelper;

	/**
	 * super.close only closes the helper's own database named by TAG; myDataBase is a separate
	 * connection and must be closed explicitly.
	 */
	@Override
	public synchronized void close() {

		super.close();

		if (myDataBase != null) {
			myDataBase.close();
		}

	}

	/**
	 * Intentionally empty: tables come from the copied asset, so the helper's own file gets no
	 * schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty as well, so changing DATABASE_VERSION performs no migration here; a new version
	 * instead copies a different asset name, and only into a DB_PATH that does not exist yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Runs raw SQL with no bind arguments, logs the row count and discards the rows; an
	 * SQLException is logged, not rethrown.
	 */
	public void query(String query) {
		Debug.d(TAG, "query = "+query);
		try {
			Cursor cursor = this.myDataBase.rawQuery(query, new String[] {});
			Debug.d(TAG, "query = "+cursor.getCount());
			cursor.close();
		}
		catch (SQLException e) {
			Debug.e(TAG, "SQLException", e);
		}
	}

	/**
	 * Records the AUDIT_RESET_JET fiscal event, with the cutover timestamp as "data_1", before
	 * clearing custom tracing, so the audit entry is written even if the reset fails.
	 */
	public void resetTracing(Context context, String cutoveeStringDateTime) {
		HashMap<String, String> data = new HashMap<>();
		data.put("data_1", cutoveeStringDateTime);
		MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_RESET_JET, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_RESET_JET, data).toString());
		customTracingHelper.reset(cutoveeStringDateTime);
	}

	/**
	 * Clears kitchen display history, waiting notes, shared notes and card receipts
	 * unconditionally, then purges old closed notes whose monthly fiscal archive has been
	 * synchronized.
	 */
	public void reset(Context context) {

		// KITCHEN
		kitchenDisplayHistoryHelper.reset();

// WAITING NOTES
		syncWaitingNoteHelper.reset();
		
// SHARED TICKETS
		sharedNoteHelper.reset();

// PAYMENTS
		cbReceiptHelper.reset();
	        
// NOTES
		String sqlFiscArchive = " SELECT SERVICE_DATE, strftime('%m',SERVICE_DATE), strftime('%Y',SERVICE_DATE) FROM notes WHERE SERVICE_DATE <= date('now','-1 month') AND LEVEL = 4  ORDER BY SERVICE_DATE DESC LIMIT 1 ";
	        
		// Picks the newest LEVEL 4 note whose SERVICE_DATE is at least one month before now; it
		// becomes the upper bound of the purge, and if none exists nothing is deleted.
		Cursor cursor = this.myDataBase.rawQuery(sqlFiscArchive, null);
		if (cursor.moveToFirst()) {
			String serviceDate      = cursor.getString(0);
			String month            = cursor.getString(1);
			// strftime '%m' is zero-padded, so month and year build a period key shaped like
			// "M-YYYY-MM".
			String year             = cursor.getString(2);

			// Only purge notes of a month whose fiscal archive has been synchronized
			String sqlFiscArch = " SELECT PERIOD FROM nf525_fisc_archives WHERE PERIOD LIKE 'M-"+year+"-"+month+"' AND SYNCHRONIZED = 1 ";
			Debug.d(TAG, sqlFiscArch);
			// The LIKE pattern has no wildcards, so it matches only that exact period,
			// case-insensitively for ASCII; if that month's archive is missing or unsynchronized,
			// the purge stops here.
			Cursor cursorFiscArch = this.myDataBase.rawQuery(sqlFiscArch, null);

			if (cursorFiscArch.moveToFirst()) {
				// LEVEL 4 notes on or before the cutoff are selected only when the fiscal archive
				// of their own month is synchronized.
				String sql = " SELECT _id FROM notes WHERE SERVICE_DATE <= '"+serviceDate+"' AND LEVEL = 4 AND ('M-' || strftime('%Y',SERVICE_DATE) || '-' || strftime('%m',SERVICE_DATE)) IN (SELECT PERIOD FROM nf525_fisc_archives WHERE SYNCHRONIZED = 1) ";
				Debug.d(TAG, sql);
				// The IN subquery checks each note's own month, so a note from an earlier month
				// whose archive is not synchronized is kept even though its date is before the
				// cutoff.
				Cursor c = this.myDataBase.rawQuery(sql, null);
	            
				if (c.moveToFirst()) {
					ArrayList<String> ids = new ArrayList<>();
					do {
						ids.add(c.getString(0));
					} while (c.moveToNext());
	            	
					// The ids come straight from the _id column and are joined with commas into
					// the IN lists below.
					String strIds = Tools.implode(",", ids);

					HashMap<String, String> data = new HashMap<>();
					data.put("data_1", serviceDate);
					// The AUDIT_RESET event, with the cutoff date as "data_1", is logged before
					// any row is removed.
					MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_RESET, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_RESET, data).toString());

	            	// Child rows keyed by ID_NOTE are deleted before the notes rows themselves;
	            	// each delete runs on its own with no transaction in this method, so a failure
	            	// partway leaves the earlier deletions in effect.
	            	myDataBase.delete("duplicatas", "ID_NOTE IN ("+strIds+") ", null);
	    			myDataBase.delete("kitchen_history_v5", "ID_NOTE IN ("+strIds+") ", null);
	    			myDataBase.delete("nf525_note_detail_tvas", "ID_NOTE IN ("+strIds+") ", null);
	    			myDataBase.delete("nf_notes_tva", "ID_NOTE IN ("+strIds+") ", null);
	    			myDataBase.delete("nf_payments", "ID_NOTE IN ("+strIds+") ", null);
	    			myDataBase.delete("note_details", "ID_NOTE IN ("+strIds+") ", null);
	    			myDataBase.delete("note_details_infos", "ID_NOTE IN ("+strIds+") ", null);
	    			// Only synchronized fiscal-law rows are removed for these tickets;
	    			// unsynchronized ones remain.
	    			myDataBase.delete("tickets_fiscal_laws", " ID_TICKET IN ("+strIds+") AND SYNCHRONIZED = 1 ", null);
	    			myDataBase.delete("notes_clients_informations", "ID_NOTE IN ("+strIds+") ", null);
					// This table's name comes from the helper's companion object, and its key
					// column is lower-case id_note.
					myDataBase.delete(WaitingNotePmsBookingsHelper.Companion.getTABLE(), "id_note IN ("+strIds+") ", null);
	            	myDataBase.delete("notes", "_id IN ("+strIds+") ", null);

				}
				c.close();
			}
			cursorFiscArch.close();
		}
		// The outer cursor is closed on every path, including when no note qualifies; the inner
		// cursors are closed inside their own blocks.
		cursor.close();
	}

}
