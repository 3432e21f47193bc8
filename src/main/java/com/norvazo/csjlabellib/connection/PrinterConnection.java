/*
 * Opens a printer link over USB, TCP/IP or Bluetooth, checks that the device answers an
 * identification query with a model string of the expected shape, then sends raw bytes and polls a
 * switch-status reply. Each connect method validates its arguments and returns a numeric code for
 * bad input, then calls openDevice, which retries through ConnectionFactory until the timeout, and
 * verifyModel, which throws if no valid reply arrives. Every I/O method shares the transport
 * field, so a connect call must succeed before send or refreshStatus can reach a device. Failures
 * store a detail code in errorCode, which getErrorMessage turns into text; refreshStatus folds the
 * status reply into statusBits.
 */
package com.norvazo.csjlabellib.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.norvazo.csjlabellib.device.ConnectionFactory;
import com.norvazo.csjlabellib.device.DeviceException;
import com.norvazo.csjlabellib.device.PrinterException;
import com.norvazo.csjlabellib.device.Transport;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PrinterConnection {

	/**
	 * Map of all charsets known to the runtime, shared by every instance; initCharsetAliases scans
	 * it on each construction.
	 */
	private static SortedMap charsets = Charset.availableCharsets();
	/**
	 * Lowercased aliases of Shift_JIS, filled by the constructor; stays empty if the runtime has
	 * no such charset.
	 */
	private ArrayList shiftJisAliases = null;
	private ArrayList utf8Aliases = null;

	private Transport transport = null;
	/**
	 * Bits 0x80 down to 0x02 mirror the first seven status characters; bit 0x01 is never set or
	 * cleared in this class.
	 */
	private int statusBits = 0x0;


	/**
	 * Reset to 0 only by openDevice, so a value set by an earlier failure stays readable until the
	 * next open.
	 */
	private int errorCode = 0;

	public PrinterConnection() {
		shiftJisAliases = new ArrayList();
		utf8Aliases = new ArrayList();

		this.initCharsetAliases();


	}


	/**
	 * Sends a status query before closing, with any exception swallowed; always returns 0.
	 */
	public final int disconnect() {
		try  {
			byte[][] switchSettings = new byte [1][10];
			this.readSwitchSettings(switchSettings);
		} catch (Exception e) {
		}

		if (transport != null) {
			try {
				// Close only when the connection reports a non-zero state
				if (transport.channel.getState() != 0) {
					transport.close();
				}
			} catch (Exception e) {
			}
			// Cleared even when close threw, so the next connect starts without a stale transport.
			transport = null;
		}
		return 0;
	}



	public final int connectUsb(Context appContext, UsbDevice usbPrinter) throws PrinterException {


		if(appContext == null) {	// = No params.
			return 1006;
		}

		UsbManager usbManager = (UsbManager)appContext.getSystemService(Context.USB_SERVICE);
		if(usbManager == null) return 1101;

		UsbDevice printer = null;
		if (usbPrinter == null) {

			// Counts the printer-class devices seen, to tell "none attached" apart from "none from
			// a listed vendor".
			int strEndpoint = 0;
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();

				UsbInterface intf = device.getInterface(0);

				if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {

					strEndpoint += 1;


					switch (device.getVendorId()) {
					// Falls through to the next case, so either vendor ID selects the device.
					case 0x1D90: // supported vendor


					case 0x2748: // supported vendor
						printer = device;
						break;
					default:
						break;
					}

					// Stops at the first match; later printers in the map are not considered.
					if (printer != null) {
						break;
					}
				}
			}

			// No printer-class device gives 1003 and errorCode 81201; printer-class devices from
			// other vendors give 1004.
			if (strEndpoint == 0) {
				errorCode = 81201;

				return 1003;
			} else if (printer == null) {
				return 1004;
			}

		} else {
			switch (usbPrinter.getVendorId()) {
			case 0x1D90: // supported vendor
			case 0x2748: // supported vendor
				printer = usbPrinter;
				break;
			default:
				return 1004;
			}
		}

		// An explicitly passed device is also checked for printer class on interface 0.
		UsbInterface intf = printer.getInterface(0);
		if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
			return 1101;
		}


		// Fixed 8000 ms timeout and interface mode 2; the device name is the address parameter and
		// the port is unused.
		this.openDevice(8000, 2, printer.getDeviceName(), 0, appContext,
				printer);

		this.verifyModel();
		return 0;
	}

	public final int connectNetwork(String iPAddr, int portNumber, int timeout) throws PrinterException {


		if(iPAddr == null) {	// = No params.
			return 1101;
		}

		String ipRegex = "\\.";
		String ips[] = iPAddr.split(ipRegex);


		if (ips.length != 4) {
			return 1101;
		} else {
			for (int i = 0; i < ips.length; i++) {
				try {
					short ip = Short.parseShort(ips[i]);
					if ((ip < 0) || (255 < ip)) {
						return 1101;
					}
				} catch (NumberFormatException nfe) {
					return 1101;
				}
			}
		}
		// Both ends are inclusive, so 0 and 65535 are accepted.
		if ((65535 < portNumber) || (portNumber < 0)) {
			return 1101;
		}

		// The timeout is passed straight through, so -1 makes openDevice retry without end.
		this.openDevice(timeout, 6, iPAddr, portNumber, null, null);

		this.verifyModel();

		return 0;
	}

	public final int connectBluetooth(String macOrName, boolean secure,
			int timeout) throws PrinterException {

		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if (bt == null) {
			return 1007;
		} else {
			if (!bt.isEnabled()) {
				return 1007;
			}
		}

		// Input with a colon is treated as a MAC address; otherwise a bonded device is looked up,
		// by fixed address prefix when the input is null or empty, else by exact name.
		if ((macOrName == null) || (macOrName.indexOf(":") == -1)) {
			String btAddr = "";
			Set<BluetoothDevice> pairedDevices = bt.getBondedDevices();
			Iterator<BluetoothDevice> it = pairedDevices.iterator();
			if (macOrName == null || macOrName.length() == 0) {
				while (it.hasNext()) {
					BluetoothDevice dev = it.next();
					String[] bdMacAddr = new String[1];

					bdMacAddr[0] = "00:01:90";

					if (dev.getAddress().startsWith(bdMacAddr[0])) {
						btAddr = dev.getAddress();
						break;
					}

				}
			} else {
				while (it.hasNext()) {
					BluetoothDevice dev = it.next();
					if (dev.getName().equals(macOrName)) {
						btAddr = dev.getAddress();
						break;
					}
				}
			}

			// No bonded device matched the prefix or name.
			if (btAddr == "") {
				return 1008;
			}

			macOrName = btAddr;
		}


		String macRegex = ":";
		String macs[] = macOrName.split(macRegex);

		// Requires six groups of exactly two hex digits, so "0A:1B:2C:3D:4E:5F" passes and
		// "A:1B:2C:3D:4E:5F" fails on length.
		if (macs.length != 6) {
			return 1101;
		} else {
			for (int i = 0; i < macs.length; i++) {
				if(macs[i].length() != 2){

					return 1101;
				}
				try {
					short byteMac = Short.parseShort(macs[i], 16);
					if ((byteMac < 0) || (255 < byteMac)) {

						return 1101;
					}
				} catch (NumberFormatException nfe) {

					return 1101;
				}
			}
		}

		// Mode 8 for a secure link, 7 otherwise.
		this.openDevice(timeout, (secure) ? 8 : 7, macOrName, 0, null, null);

		this.verifyModel();

		return 0;
	}


	/**
	 * Null or empty data returns 1101 before the transport is touched; transport errors surface as
	 * PrinterException from sendBytes.
	 */
	public final int send(byte[] writeData) throws PrinterException {

		int ret = 0;

		if (writeData == null) {
			return 1101;
		}

		if (0 >= writeData.length) {
			return 1101;
		}

		ret = this.sendBytes(writeData);

		return ret;
	}

	/**
	 * Writes the text into errMsg[0], so the caller must pass an array of at least one element;
	 * unknown codes yield an empty string and the code is returned unchanged.
	 */
	public final int getErrorMessage (String[] errMsg) {
		int ret = errorCode;

		switch(errorCode) {
			case 81101:
				errMsg[0] = "Socket open error.";
				break;
			case 81201:
				errMsg[0] = "Port open error.";
				break;
			case 82101:
				errMsg[0] = "Command send error.";
				break;
			case 82102:
				errMsg[0] = "No response error.";
				break;
			case 82103:
				errMsg[0] = "Receved data error.";
				break;
			case 80001:
				errMsg[0] = "Exclusion error.";
				break;
				default:

					errMsg[0] = "";
					break;
		}

		return ret;
	}


	public final int refreshStatus() {
		int ret = 1104;
		byte[][] switchSettings = new byte [1][10];
		// One mask per status character, highest bit first.
		byte[] masks = new byte[] {(byte)0x80, (byte)0x40, (byte)0x20,
				(byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02};
		// The reply must begin with eight Y or N characters followed by CR.
		String sW1ToSw8Pattern = "^[N|Y]{8}\\x0d";
		Pattern p = Pattern.compile(sW1ToSw8Pattern);
		Matcher sW1ToSw8Regex;


		for (int i = 0; i < switchSettings.length; i++) {
			Arrays.fill(switchSettings[i], (byte)0);
		}

		try {
			ret = this.readSwitchSettings(switchSettings);
			if (ret == 0) {
				// readSwitchSettings fills only the first nine bytes; the remaining bytes stay
				// zero.
				sW1ToSw8Regex = p.matcher(new String(switchSettings[0]));
				if (sW1ToSw8Regex.find() == false) {
					ret = 1104;
				}
			}

			if (ret == 0) {
				// Only the first seven flags are mapped; for "YNNNNNNY\r" bit 0x80 is set, 0x40
				// through 0x02 are cleared, and the eighth flag is ignored.
				for (int i = 0; i < 7; i++) {
					if (switchSettings[0][i] == 'Y') {
						statusBits |= (masks[i] & 0xFF);
					} else {
						statusBits &= ~(masks[i] & 0xFF);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including PrinterException from the read, becomes 1104, so this method
			// never throws.
			ret = 1104;
		}

		return ret;
	}

	public final int getStatusBits() {
		return statusBits;
	}


	/**
	 * Sends a fixed query and waits up to two seconds for a Y/N reply terminated by CR, copying
	 * nine bytes of it into switchSettings[0].
	 */
	private int readSwitchSettings(byte[][] switchSettings) throws PrinterException {
		int ret = 0;

		byte[] respBuff = new byte[64];
		byte[] tmpBytes = new byte[64];

		boolean isFinished = false;

		boolean isReached = false;
		int respDataLen = 0;
		int tmpDataLen = 0;
		int sepatatorCount = 0;
		int tagStartPosition = 0;
		long limitTime = 0;

		try {
			transport.clearBuffer();
		} catch(Exception e) {
			throw new PrinterException("The device can not perform the requested operation.", (byte) 0);

		}
		byte[] code = new byte[] {(byte)0x01, (byte)0x41, (byte)0x0D, (byte)0x0A};
		try {



			transport.write(code);


		} catch(Exception e) {
			throw new PrinterException("The device can not perform the requested operation.", (byte) 0);

		}

		// Short delay so the printer can begin answering before polling.
		pause();

		limitTime = System.currentTimeMillis() + 2000;
		while(true) {

			if(limitTime - System.currentTimeMillis() <= 0) {
				break;
			}

			try {
				// Read errors are ignored, so polling continues until the deadline.
				tmpDataLen = transport.read(tmpBytes);
				if(0 < tmpDataLen) {
					System.arraycopy(tmpBytes, 0, respBuff, respDataLen, tmpDataLen);
					respDataLen += tmpDataLen;
				}
			} catch (Exception e) {

			}

			if(0 < respDataLen) {

				// Bytes before the first Y or N are skipped; that position anchors the reply.
				if(!isReached) {
					for(int i = 0; i < respDataLen; i++) {
						if((respBuff[i] == (byte)'Y') ||
							(respBuff[i] == (byte)'N')) {
							isReached = true;
							tagStartPosition = i;
							break;
						}
					}
				}
				if(isReached) {
					sepatatorCount = 0;
					// The count includes the CR, so finishing needs at least eight bytes before a
					// CR.
					for(int i = tagStartPosition; i < respDataLen; i++) {
						sepatatorCount++;
						if(respBuff[i] == (byte)0x0D) {
							if(9 <= sepatatorCount) {
								isFinished = true;
								break;
							}
						}
					}
				}
			}

			if(isFinished) {
				break;
			}
		}

		if(isFinished) {
			// Copies nine bytes from the anchor, so switchSettings[0] must hold at least nine.
			System.arraycopy(respBuff, tagStartPosition, switchSettings[0], 0, 9);
			ret = 0;
		} else {
			ret = 1104;

		}

		return ret;
	}



	/**
	 * Maps DeviceException codes to PrinterException codes: 1009 to 108, 1010 to 112, anything
	 * else to 111.
	 */
	private int sendBytes(byte[] writeData) throws PrinterException {
		int ret = 0;


		if (writeData == null) {
			throw new PrinterException(1101);
		}

		try {
			transport.write(writeData);

		} catch (DeviceException e) {
			if (e.getErrorCode() == 1009) {
				throw new PrinterException(108);
			} else if (e.getErrorCode() == 1010) {
				throw new PrinterException(112);
			} else {
				throw new PrinterException(111);
			}
		}
		return ret;
	}


	private void openDevice(int timeout, int interfaceMode, String param1,
			int param2, Context context, UsbDevice usbDev)
			throws PrinterException {

		PrinterException ce = null;
		boolean isOpened = false;


		// A timeout of -1 keeps retrying until the device opens
		int restTimeout = (timeout == -1) ? 10000 : timeout;
		errorCode = 0;
		// Any earlier transport is closed first so only one stays open.
		if (transport != null) {
			try {
				transport.close();
			} catch (Exception e) {
			}
			transport = null;
		}
		long startTime = System.currentTimeMillis();

		do {
			long waitTime;
			try {

				// restTimeout is the remaining budget for this attempt, 10000 ms each time when
				// the timeout is -1.
				transport = (Transport) ConnectionFactory.getInstance().open(interfaceMode, param1,
						param2, context, usbDev, restTimeout);

				isOpened = true;
				break;

			} catch (DeviceException de) {
				switch (de.getErrorCode()) {
				case 1002:
					ce = new PrinterException(112);
					break;
				case 1009:
					ce = new PrinterException(60002, (byte) 0);
					break;
				default:
					ce = new PrinterException(60002, (byte) 0);
					// Only this branch sets errorCode: 20001 maps to 81101, every other code to
					// 81201.
					errorCode = (de.getErrorCode() == 20001) ? 81101 : 81201;
					break;
				}
				// Device errors wait 200 ms before the next attempt; other exceptions wait 100 ms.
				waitTime = 200;

			} catch (Exception e) {

				ce = new PrinterException(e.getMessage());
				waitTime = 100;
			}
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException ie) {
			}
			// Remaining budget; with an 8000 ms timeout and 3000 ms elapsed the next attempt gets
			// 5000.
			restTimeout = (timeout == -1) ? 10000 : timeout - (int) (System.currentTimeMillis() - startTime);
		} while ((System.currentTimeMillis() - startTime < timeout)
				|| (timeout == -1));

		// Rethrows the exception from the last attempt; with a timeout of 0 or less the do-while
		// makes exactly one attempt.
		if (isOpened == false) {
			throw ce;
		}

	}

	/**
	 * Matches charset names case-insensitively and stops as soon as both Shift_JIS and UTF-8 have
	 * been found.
	 */
	private void initCharsetAliases() {
		boolean isFoundShiftJis = false;
		boolean isFoundUtf8 = false;

		Collection<Charset> cs = charsets.values();
		Iterator<Charset> it = cs.iterator();
		while (true) {
			Charset c = null;
			if (it.hasNext()) {
				c = it.next();

			} else {
				break;
			}

			if ((isFoundShiftJis == false)
					&& (c.name().toLowerCase().equals("shift_jis"))) {
				Iterator<String> aliases = c.aliases().iterator();
				while (aliases.hasNext()) {
					shiftJisAliases.add(aliases.next().toLowerCase());
				}
				isFoundShiftJis = true;



			} else if ((isFoundUtf8 == false)
					&& (c.name().toLowerCase().equals("utf-8"))) {
				Iterator<String> aliases = c.aliases().iterator();
				while (aliases.hasNext()) {
					utf8Aliases.add(aliases.next().toLowerCase());
				}
				isFoundUtf8 = true;



			}
			if ((isFoundShiftJis == true) && (isFoundUtf8 == true)) {
				break;
			}
		}

	}

	/**
	 * Sends an identification query, waits up to two seconds for a CR-terminated reply, and throws
	 * unless the reply matches one of two model patterns.
	 */
	private void verifyModel() throws PrinterException {
		byte[] command = new byte [] {(byte)0x02, (byte)0x76, (byte)0x0D, (byte)0x0A};

		byte[] respBuff = new byte[64];
		byte[] tmpBytes = new byte[64];

		boolean isReached = false;
		boolean isFinished = false;
		int respDataLen = 0;
		int tmpDataLen = 0;
		long limitTime = 0;
		// Counts sends, so the first write counts as 1 and at most three writes occur.
		int sendRetryCount = 1;
		// Stays 60002 when nothing was ever read, and becomes 60001 once any data arrives.
		int resultCode = 60002;


		try {
			transport.clearBuffer();
		} catch(Exception ex) {
			errorCode = 82101;

			throw new PrinterException(60002, (byte) 0);
		}

		try {



			transport.write(command);

		} catch(Exception ex) {
			errorCode = 82101;

			throw new PrinterException(60002, (byte) 0);
		}
		pause();

		limitTime = System.currentTimeMillis() + 2000;

		while(true) {
			if(limitTime - System.currentTimeMillis() <= 0) {
				break;
			}

			try {
				tmpDataLen = transport.read(tmpBytes);
				if(0 < tmpDataLen) {
					System.arraycopy(tmpBytes, 0, respBuff, respDataLen, tmpDataLen);
					respDataLen += tmpDataLen;
				}
			} catch (Exception ex) {
				tmpDataLen = 0;
			}

			// Any read data marks the reply as started; it is finished once a CR appears anywhere
			// in the buffer.
			if(0 < tmpDataLen) {

				if(!isReached) {
					isReached = true;
				}
				if(isReached) {
					for(int i = 0; i < respDataLen; i++) {
						if(respBuff[i] == (byte)0x0D) {
							isFinished = true;

							break;
						}
					}

				}
				resultCode = 60001;
			} else {
				if(respDataLen == 0) {
					// Resend the command at most twice while nothing has arrived
					sendRetryCount++;
					if(sendRetryCount <= 3) {
						try {



							transport.write(command);


						} catch(Exception ex) {
							errorCode = 82101;

							throw new PrinterException(60002, (byte) 0);
						}

						pause();
						continue;
					}
				}
			}
			if(isFinished) {
				break;
			}
		}

		if(!isFinished) {
			errorCode = 82102;

			throw new PrinterException(resultCode, (byte) 0);
		}

		String[] strTmpResp = new String[1];
		// The whole buffer is decoded with the platform default charset.
		strTmpResp[0] = new String(respBuff, 0, respDataLen);



		// Two letters, four digits and two letters or digits, then CR, such as "AB1234C5\r"; the
		// second pattern adds a leading R or T, and both are anchored at the first byte.
		String sEachSpecPattern = "^[A-Z]{2}[0-9]{4}[0-9A-Z]{2}\\x0d";
		String sAllSpecPattern = "^[RT][A-Z]{2}[0-9]{4}[0-9A-Z]{2}\\x0d";
		Matcher cEachSpecRegex = null;
		Matcher cAllSpecRegex = null;

		cEachSpecRegex =
				Pattern.compile(sEachSpecPattern).matcher(strTmpResp[0]);
		cAllSpecRegex =
				Pattern.compile(sAllSpecPattern).matcher(strTmpResp[0]);

		if ((cEachSpecRegex.find() == false)
				&& (cAllSpecRegex.find() == false)) {
			resultCode = 60001;
			errorCode = 82103;

			throw new PrinterException(resultCode, (byte) 0);
		}

	}


	/**
	 * Sleeps about 50 ms in total, sleeping again for the remainder when woken early and ignoring
	 * interrupts.
	 */
	private static void pause() {
		long startTime = System.currentTimeMillis();
		long now = startTime;

		do {
			try {
				Thread.sleep(50 - (now - startTime));
			} catch (Exception e) {
			}
			now = System.currentTimeMillis();
		} while (now - startTime < 50);
	}

}
