package com.brilavik.sdk.thermalprinter;

import android.app.Activity;

import com.brilavik.sdk.thermalprinter.printer.DPU_S245;
import com.brilavik.sdk.thermalprinter.printer.DPU_S445;
import com.brilavik.sdk.thermalprinter.printer.PrinterBase;
import com.brilavik.sdk.thermalprinter.printer.RP_D10;
import com.brilavik.sdk.thermalprinter.printer.RP_E10;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds at most one PrinterBase and checks parameters before delegating to it. Failures are
 * PrinterException codes: -9999 invalid parameter, -11 port already open, -12 port closed, -101
 * empty data, -1 model or operation not allowed on this port type.
 */
@SuppressWarnings("UnusedDeclaration")
public class PrinterManager {
	
	/* Printer model */
	/**
	 * Printer model:DPU-S245
	 */
	public static final int PRINTER_MODEL_DPU_S245 = 284;
	/**
	 * Printer model:DPU-S445
	 */
	public static final int PRINTER_MODEL_DPU_S445 = 281;
	/**
	 * Printer model:RP-E10
	 */
	public static final int PRINTER_MODEL_RP_E10 = 291;
	/**
	 * Printer model:RP-D10
	 */
	public static final int PRINTER_MODEL_RP_D10 = 295;

	/* Printer model for connect */
	/**
	 * Printer model (Default: DPU-S245)
	 */
	public static final int PRINTER_MODEL_DEFAULT = PRINTER_MODEL_DPU_S245;

	/* International character set / Code page */
	private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = 8;		// JAPAN
	private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = 0;		// USA
	private static final int CODE_PAGE_JAPAN_DEFAULT = 1;					// KATAKANA
	private static final int CODE_PAGE_OTHER_DEFAULT = 16;					// 1252

	/** International character set : USA */
	public static final int COUNTRY_USA = 0;
	/** International character set : France */
	public static final int COUNTRY_FRANCE = 1;
	/** International character set : Germany */
	public static final int COUNTRY_GERMANY = 2;
	/** International character set : England */
	public static final int COUNTRY_ENGLAND = 3;
	/** International character set : Denmark (1) */
	public static final int COUNTRY_DENMARK_1 = 4;
	/** International character set : Sweden */
	public static final int COUNTRY_SWEDEN = 5;
	/** International character set : Italy */
	public static final int COUNTRY_ITALY = 6;
	/** International character set : Spain (1) */
	public static final int COUNTRY_SPAIN = 7;
	/** International character set : Japan */
	public static final int COUNTRY_JAPAN = 8;
	/** International character set : Norway */
	public static final int COUNTRY_NORWAY = 9;
	/** International character set : Denmark (2) */
	public static final int COUNTRY_DENMARK_2 = 10;
	/** International character set : Spain (2) */
	public static final int COUNTRY_SPAIN_2 = 11;
	/** International character set : Latin America */
	public static final int COUNTRY_LATIN_AMERICA = 12;
	/** International character set : Arabia */
	public static final int COUNTRY_ARABIA = 17;

	/** Code page : KATAKANA */
	public static final int CODE_PAGE_KATAKANA = 1;
	/** Code page : 1250 */
	public static final int CODE_PAGE_1250 = 45;
	/** Code page : 1251 */
	public static final int CODE_PAGE_1251 = 46;
	/**	Code page : 1252 */
	public static final int CODE_PAGE_1252 = 16;
	/** Code page : 1253 */
	public static final int CODE_PAGE_1253 = 47;
	/** Code page : 1254 */
	public static final int CODE_PAGE_1254 = 48;
	/** Code page : 864 */
	public static final int CODE_PAGE_864 = 37;

	/** Printer response type : Response request data / Printer status */
	public static final int PRINTER_RESPONSE_REQUEST = 0;
	/** Printer response type : User area */
	public static final int PRINTER_RESPONSE_USER_AREA = 1;
	/** Printer response type : Arrange user area */
	public static final int PRINTER_RESPONSE_ARRANGE_USER_AREA = 2;
	/** Printer response type : NV graphics */
	public static final int PRINTER_RESPONSE_NV_GRAPHICS = 3;
	/** Printer response type : Key code */
	public static final int PRINTER_RESPONSE_KEY_CODE = 4;
	/** Printer response type : Battery status */
	public static final int PRINTER_RESPONSE_BATTERY_STATUS = 5;
	/** Printer response type : External RAM */
	public static final int PRINTER_RESPONSE_EXTERNAL_RAM = 6;

	/* Port type */
	/**
	 * Port type:Bluetooth
	 */
	public static final int PRINTER_TYPE_BLUETOOTH = 0;
	/**
	 * Port type:USB
	 */
	public static final int PRINTER_TYPE_USB = 1;

	/* Timeout */
	private static final int SEND_TIMEOUT_MAX = 90000;
	/**
	 * Accepted timeouts run from 100 to 90000 inclusive in both directions. Anything outside
	 * resets to the default 10000 rather than being clamped.
	 */
	private static final int SEND_TIMEOUT_MIN = 100;
	private static final int SEND_TIMEOUT_DEFAULT = 10000;
	private static final int RECEIVE_TIMEOUT_MAX = 90000;
	private static final int RECEIVE_TIMEOUT_MIN = 100;
	private static final int RECEIVE_TIMEOUT_DEFAULT = 10000;

	private static final int USB_SUPPORT_VERSION = 12;

	private PrinterBase mPrinter = null;

	private int mSendTimeout;
	private int mReceiveTimeout;
	private int mInternationalCharacter;
	/**
	 * These hold the last value chosen from the first group of character sets and code pages.
	 * Setting ARABIA, or a code page outside KATAKANA and 1252, changes only the current value.
	 * Only the DPU constructors receive these.
	 */
	private int mLastMobileInternationalCharacter;
	private int mCodePage;
	private int mLastMobileCodePage;
	private int mPrinterModel;
	private int mPortType;

	/**
	 * Constructor
	 */
	public PrinterManager(){
		// Timeouts and character settings are copied into each PrinterBase at connect time. Later
		// setters also push changes to a live printer.
		mSendTimeout = SEND_TIMEOUT_DEFAULT;
		mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;

		// Only the exact Japan locale picks the Japanese defaults. Any other locale gets USA with
		// code page 1252, including Japanese with another country.
		Locale current = Locale.getDefault();
		if(Locale.JAPAN.equals(current)){
			mInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
			mCodePage = CODE_PAGE_JAPAN_DEFAULT;
		}
		else{
			mInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
			mCodePage = CODE_PAGE_OTHER_DEFAULT;
		}

		mLastMobileInternationalCharacter = mInternationalCharacter;
		mLastMobileCodePage = mCodePage;

		mPrinterModel = PRINTER_MODEL_DEFAULT;
		mPortType = PRINTER_TYPE_BLUETOOTH;
	}

	//**************************************************
	// Public Methods
	//**************************************************

	/**
	 * <b>Connects through Bluetooth.</b>
	 *
	 * @param printerModle Printer model
	 * 		{@link #PRINTER_MODEL_DPU_S245}, {@link #PRINTER_MODEL_DPU_S445}
	 * @param address Bluetooth address in a Bluetooth device
	 */
	public void connect(int printerModle, String address)throws PrinterException{

		// Checks run in this order: address, then open port, then model. A connected printer is
		// never replaced; an unconnected one is.
		if (address == null ||
				address.length() == 0) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":address is null or 0.");
		}

		if (mPrinter != null && mPrinter.isConnect()) {
			throw new PrinterException(-11,
					"Port already open.");
		}

		// Model and port type are recorded before the switch. An RP model rejected below with -1
		// therefore still leaves them changed. Unknown models already throw here.
		setPrinterModel(printerModle);
		setPortType(PRINTER_TYPE_BLUETOOTH);

		switch (printerModle) {
		case PRINTER_MODEL_DPU_S245:
			mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_DPU_S445:
			mPrinter =	new DPU_S445(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		// RP_D10 and RP_E10 are accepted only through the USB overload.
		case PRINTER_MODEL_RP_D10:
			throw new PrinterException(-1,
					"The port which cannot be used was specified.");
		case PRINTER_MODEL_RP_E10:
			throw new PrinterException(-1,
					"The port which cannot be used was specified.");
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:printerModel=" + printerModle);
		}

		mPrinter.connect(printerModle, address);
	}

	/**
	 * <b>Connects through Bluetooth.</b>
	 *
	 * @param printerModle Printer model
	 * 		{@link #PRINTER_MODEL_DPU_S245}, {@link #PRINTER_MODEL_DPU_S445}
	 * @param address Bluetooth address in a Bluetooth device
	 * @param channel Bluetooth connection option passed on to the printer
	 */
	public void connect(int printerModle, String address, boolean channel)throws PrinterException{

		// Same checks and model rules as the two-argument overload. channel goes unchanged to the
		// printer.
		if (address == null ||
				address.length() == 0) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":address is null or 0.");
		}

		if (mPrinter != null && mPrinter.isConnect()) {
			throw new PrinterException(-11,
					"Port already open.");
		}

		setPrinterModel(printerModle);
		setPortType(PRINTER_TYPE_BLUETOOTH);

		switch (printerModle) {
		case PRINTER_MODEL_DPU_S245:
			mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_DPU_S445:
			mPrinter =	new DPU_S445(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_RP_D10:
			throw new PrinterException(-1,
					"The port which cannot be used was specified.");
		case PRINTER_MODEL_RP_E10:
			throw new PrinterException(-1,
					"The port which cannot be used was specified.");
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:printerModel=" + printerModle);
		}

		mPrinter.connect(printerModle, address, channel);
	}

	/**
	 * <b>Connects through USB.</b><br>
	 *
	 * @param printerModle Printer model
	 * 		{@link #PRINTER_MODEL_DPU_S245}, {@link #PRINTER_MODEL_DPU_S445}, {@link #PRINTER_MODEL_RP_D10}, {@link #PRINTER_MODEL_RP_E10}
	 * @param activity An instance object
	 */
	public void connect(int printerModle, Activity activity)throws PrinterException{

		// USB accepts all four models.
		if (activity == null) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":activity is null.");
		}

		if (mPrinter != null && mPrinter.isConnect()) {
			throw new PrinterException(-11,
					"Port already open.");
		}

		setPrinterModel(printerModle);
		setPortType(PRINTER_TYPE_USB);

		switch (printerModle) {
		case PRINTER_MODEL_DPU_S245:
			mPrinter = new DPU_S245(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_DPU_S445:
			mPrinter =	new DPU_S445(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mLastMobileInternationalCharacter, mCodePage, mLastMobileCodePage);
			break;
		case PRINTER_MODEL_RP_D10:
			// RP models take only the current character set and code page, not the last values
			// tracked for the DPU models.
			mPrinter = new RP_D10(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mCodePage);
			break;
		case PRINTER_MODEL_RP_E10:
			mPrinter = new RP_E10(mSendTimeout, mReceiveTimeout, mInternationalCharacter, mCodePage);
			break;
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:printerModel=" + printerModle);
		}

		mPrinter.connect(printerModle, activity);
	}

	/**
	 * <b>Disconnects the port.</b><br>
	 */
	public void disconnect()throws PrinterException {

		// Calling this twice throws -12 the second time. If the printer's disconnect throws,
		// mPrinter is kept.
		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.disconnect();
		mPrinter = null;
	}

	/**
	 * <b>Sends the transaction data to the printer.</b><br>
	 *
	 * @param data Character strings to be sent
	 */
	public void sendText(String data)throws PrinterException {

		// Empty data is reported as -101 even when the port is closed, because parameter checks
		// come first.
		if(data == null ||
				data.length() == 0) {
			throw new PrinterException(-101,
					"The data whose data size is 0 byte was specified.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.sendText(data);

	}

	/**
	 * <b>Sends the transaction data to the printer.</b><br>
	 *
	 * @param data Binary data to be sent
	 */
	public void sendBinary(byte[] data)throws PrinterException {

		if(data == null ||
				data.length == 0) {
			throw new PrinterException(-101,
					"The data whose data size is 0 byte was specified.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.sendBinary(data);

	}

	/**
	 * <b>Sends the transaction data stored in a file to the printer.</b><br>
	 *
	 * @param fileName Full path file name of the transaction data
	 */
	public void sendDataFile(String fileName)throws PrinterException {

		if (fileName == null ||
				fileName.length() == 0) {
			throw new PrinterException(-9999, "Parameter is invalid." +
					":fileName is null or 0.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.sendDataFile(fileName);
	}

	/**
	 * <b>Acquires the status of the printer.</b><br>
	 *
	 * @param statusArray Status data, written to the first element
	 */
	public void getStatus(int[] statusArray)throws PrinterException {

		if (statusArray == null ||
				statusArray.length == 0) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":buffer is null or 0.");
		}

		// Set before the port check, so a caller sees 0 even when -12 is thrown.
		statusArray[0] = 0;

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.getStatus(statusArray);
	}

	/**
	 * <b>Aborts the communication between the Android device and the printer.</b><br>
	 */
	public void abort() throws PrinterException {

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.abort();

	}

	/**
	 * <b>Registers logos to the printer.</b><br>
	 *
	 * @param fileName Full path file name of the logo image data
	 * @param mode Logo storage mode
	 */
	public void registerLogo(String fileName, int mode)throws PrinterException {

		if (fileName == null ||
				fileName.length() == 0) {
			throw new PrinterException(-9999, "Parameter is invalid." +
					":fileName is null or 0.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.registerLogo(fileName, mode);
	}

	/**
	 * <b>Registers a logo to the printer.</b><br>
	 *
	 * @param fileName Full path file name of the logo image data
	 * @param id Logo ID (its first two bytes are used)
	 */
	public void registerLogo(String fileName, String id)throws PrinterException {
		if (fileName == null ||
				fileName.length() == 0) {
			throw new PrinterException(-9999, "Parameter is invalid." +
					":fileName is null or 0.");
		}

		if (id == null ||
				id.length() == 0) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":id is null or 0.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		// The ID must encode to at least two bytes in the default charset, and extra bytes are
		// ignored. Example: "A1" sends 0x41 and 0x31, while "A" is rejected. A single non-ASCII
		// character can pass, since UTF-8 encodes it in two or more bytes.
		byte logoIdForPrinter1 = (byte)0x00;
		byte logoIdForPrinter2 = (byte)0x00;
		byte[] array = id.getBytes();
		if (array.length < 2) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":id =" + id);
		}else{
			logoIdForPrinter1 = array[0];
			logoIdForPrinter2 = array[1];
		}

		mPrinter.registerLogo(fileName, logoIdForPrinter1, logoIdForPrinter2);
	}

	/**
	 * <b>Deletes logos from the printer.</b><br>
	 *
	 * @param mode Logo storage mode
	 */
	public void unregisterLogo(int mode)throws PrinterException {

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.unregisterLogo(mode);
	}

	/**
	 * <b>Deletes a logo from the printer.</b><br>
	 *
	 * @param id Logo ID (its first two bytes are used)
	 */
	public void unregisterLogo(String id)throws PrinterException {

		if (id == null ||
				id.length() == 0) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":id is null or 0.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		// Same rule as the registerLogo overload: the first two bytes of the ID are sent.
		byte logoIdForPrinter1 = (byte)0x00;
		byte logoIdForPrinter2 = (byte)0x01;
		byte[] array = id.getBytes();
		if (array.length < 2) {
			throw new PrinterException(-9999,
					"Parameter is invalid." +
							":id =" + id);
		}else{
			logoIdForPrinter1 = array[0];
			logoIdForPrinter2 = array[1];
		}

		mPrinter.unregisterLogo(logoIdForPrinter1, logoIdForPrinter2);
	}

	/**
	 * <b>Registers a style sheet to the printer.</b><br>
	 *
	 * @param fileName Full path file name of the style sheet data
	 * @param mode Style sheet ID
	 */
	public void registerStyleSheet(String fileName, int mode)throws PrinterException {

		if (fileName == null ||
				fileName.length() == 0) {
			throw new PrinterException(-9999, "Parameter is invalid." +
					":fileName is null or 0.");
		}

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.registerStyleSheet(fileName, mode);
	}

	/**
	 * <b>Deletes style sheets from the printer.</b><br>
	 *
	 * @param mode Style sheet ID
	 */
	public void unregisterStyleSheet(int mode)throws PrinterException {

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		mPrinter.unregisterStyleSheet(mode);
	}

	/**
	 * <b>Resets the printer.</b><br>
	 * This method can be only used for port using USB.
	 */
	public void resetPrinter() throws PrinterException {

		if (mPrinter == null) {
			throw new PrinterException(-12,
					"Port closed.");
		}

		// This is checked after the closed-port check. A closed port therefore reports -12 before
		// a non-USB port reports -1.
		if (mPortType != PRINTER_TYPE_USB) {
			throw new PrinterException(-1,
					"The port which cannot be used was specified.");
		}

		mPrinter.resetPrinter();
	}

	/**
	 * <b>Acquires the printing result or printer status.</b><br>
	 * On failure an <tt>int[]</tt> buffer gets 0 in its first element and an <tt>ArrayList</tt> buffer is cleared.
	 *
	 * @param responseType Printer Response type
	 * 		( <tt>PRINTER_RESPONSE_REQUEST</tt>, <tt>PRINTER_RESPONSE_USER_AREA</tt>,
	 * 		  <tt>PRINTER_RESPONSE_ARRANGE_USER_AREA</tt>, <tt>PRINTER_RESPONSE_NV_GRAPHICS</tt>,
	 * 		  <tt>PRINTER_RESPONSE_KEY_CODE</tt>, <tt>PRINTER_RESPONSE_BATTERY_STATUS</tt>,
	 * 		  <tt>PRINTER_RESPONSE_EXTERNAL_RAM</tt> )
	 * @param buffer Printer response data
	 */
	public void getPrinterResponse(int responseType, Object buffer)throws PrinterException {
		try {
			if (buffer == null) {
				throw new PrinterException(-9999,
						"Parameter is invalid." +
								":buffer is null or 0.");
			}

			if (mPrinter == null) {
				throw new PrinterException(-12,
						"Port closed.");
			}

			mPrinter.getPrinterResponse(responseType, buffer);

		}catch (PrinterException e) {

			// This also runs for the checks above, so any failure resets the buffer before
			// rethrowing. Other buffer types and an empty int[] are left as they were.
			if (buffer instanceof int[]) {
				if(((int[]) buffer).length > 0) {
					((int[]) buffer)[0] = 0;
				}
			}else if (buffer instanceof ArrayList<?>) {
				((ArrayList<?>) buffer).clear();
			}
			throw e;
		}
	}


	//**************************************************
	// Getter/Setter
	//**************************************************

	public int getSendTimeout() {
		return mSendTimeout;
	}

	public void setSendTimeout(int timeout) {

		// Example: 50 and 100000 both become 10000. The value is stored even without a printer and
		// is used by the next connect.
		if (timeout >= SEND_TIMEOUT_MIN &&
				timeout <= SEND_TIMEOUT_MAX) {
			mSendTimeout = timeout;
		} else {
			mSendTimeout = SEND_TIMEOUT_DEFAULT;
		}

		if (mPrinter != null) {
			mPrinter.setSendTimeout(mSendTimeout);
		}
	}

	public int getReceiveTimeout() {
		return mReceiveTimeout;
	}

	public void setReceiveTimeout(int timeout) {
		// Same range and fallback as the send timeout.
		if (timeout >= RECEIVE_TIMEOUT_MIN &&
				timeout <= RECEIVE_TIMEOUT_MAX) {
			mReceiveTimeout = timeout;
		} else {
			mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
		}

		if (mPrinter != null) {
			mPrinter.setReceiveTimeout(mReceiveTimeout);
		}
	}

	public int getInternationalCharacter() {
		return mInternationalCharacter;
	}

	public void setInternationalCharacter(int number) {
		// Unlisted values are ignored silently. Through the fall-through, every listed set except
		// ARABIA also updates mLastMobileInternationalCharacter.
		switch (number) {
		case COUNTRY_USA:
		case COUNTRY_FRANCE:
		case COUNTRY_GERMANY:
		case COUNTRY_ENGLAND:
		case COUNTRY_DENMARK_1:
		case COUNTRY_SWEDEN:
		case COUNTRY_ITALY:
		case COUNTRY_SPAIN:
		case COUNTRY_JAPAN:
		case COUNTRY_NORWAY:
		case COUNTRY_DENMARK_2:
		case COUNTRY_SPAIN_2:
		case COUNTRY_LATIN_AMERICA:
			mLastMobileInternationalCharacter = number;
			// fall through
		case COUNTRY_ARABIA:
			mInternationalCharacter = number;
			if (mPrinter != null) {
				// The value returned by the printer replaces the requested one, so the getter
				// reports what the printer returned.
				mInternationalCharacter = mPrinter.setInternationalCharacter(number);
			}
			break;

		default:
			break;

		}
	}

	public int getCodePage() {
		return mCodePage;
	}

	public void setCodePage(int number) {
		// Only KATAKANA and 1252 update mLastMobileCodePage; the other pages change the current
		// value only. Unknown numbers are ignored.
		switch (number) {
		case CODE_PAGE_KATAKANA:
		case CODE_PAGE_1252:
			mLastMobileCodePage = number;
			// fall through
		case CODE_PAGE_1250:
		case CODE_PAGE_1251:
		case CODE_PAGE_1253:
		case CODE_PAGE_1254:
		case CODE_PAGE_864:
			mCodePage = number;
			if (mPrinter != null) {
				// As with the character set, the value returned by the printer is what gets
				// stored.
				mCodePage = mPrinter.setCodePage(number);
			}
			break;

		default:
			break;

		}
	}

	public int getPrinterModel() {
		return mPrinterModel;
	}

	private void setPrinterModel(int printerModel) throws PrinterException {
		// Throws before any state changes, so an invalid model leaves the previous model and port
		// type in place.
		switch (printerModel) {
		case PRINTER_MODEL_DPU_S245:
		case PRINTER_MODEL_DPU_S445:
		case PRINTER_MODEL_RP_E10:
		case PRINTER_MODEL_RP_D10:
			mPrinterModel = printerModel;
			break;

		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:printerModel=" + printerModel);
		}
	}

	public int getPortType() {
		return mPortType;
	}

	/**
	 * Only connect sets this. getPortType therefore reflects the last connect that got past the
	 * model check.
	 */
	private void setPortType(int portType) {
		mPortType = portType;
	}

	public boolean isConnect() {
		// Returns false before any connect and after a completed disconnect, since both leave
		// mPrinter null.
		if (mPrinter == null) {
			return false;
		}

		return mPrinter.isConnect();
	}



}
