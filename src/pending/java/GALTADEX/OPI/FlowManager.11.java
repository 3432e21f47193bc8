package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Handles the transmission flow and the final balance flow, and routes device requests from the
 * terminal to the matching device handlers.
 */
public class FlowManager
{
	private EventPad mEP;

	/**
	 * Measured in wait calls. This is the allowance after data has started flowing.
	 */
	private int mTimeOut = 60;
	/**
	 * Wait-call allowance before the first data arrives.
	 */
	private int mTimeOutGetMenu = 5;
	private String mMerchantPassword = "99999";

	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;

	/**
	 * Runs one transmission: sends a StartMenu service request on channel 0, answers every device
	 * request that arrives meanwhile, and returns a StartMenu response whose OverallResult is the
	 * terminal's result, "Error", "FlowTimedOut" or "ConnectionError".
	 */
	public final ServiceResponse StartTransmissionFlow(String WorkstationID, String UserName, String UserPassword) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Do some basic checks
		ServiceResponse localServiceResponse = StartServiceFlow(WorkstationID, ServiceRequestType.TransmitTrx.toString(), UserName, "0", UserPassword, "Extern");
		if (!(ServiceResponseOverallResult.ValidationError.toString().equals(localServiceResponse.getOverallResult())))
		{
			return localServiceResponse;
		}

		TCPCommunication localTCPCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);
		// The same ID goes into the outgoing StartMenu request and into the response this method
		// returns.
		int i = GetNextRequestID();
		mEP.WriteEvent(EventPad.EventType.Info, "Transmission started", true, 2);

		try {
			localTCPCommunication.InitializeChannels();
		} catch (Exception localException1) {
			// No channels were opened, so nothing is closed here. The response is built directly
			// with OverallResult ConnectionError.
			mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = ConnectionError", true, 2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + i + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
		}

		// Kept when the StartMenu request cannot be sent, because the wait loop is then skipped.
		String str1 = "Error";

		// Counts the GetMenu requests answered in this flow. The count survives across device
		// requests, so the fifth and later GetMenu requests get a null menu answer.
		int j = 0;
		ServiceRequest localServiceRequest = new ServiceRequest(WorkstationID, new Integer(i).toString(), "StartMenu", UserName, "0", UserPassword, "Extern");
		// Data is only awaited when the send reports success.
		boolean bool = localTCPCommunication.SendDataToChannel0(new ByteArray(localServiceRequest.getXMLData()).getValue());
		if (bool)
		{
			// k counts calls to WaitDataFromChannels, not seconds. The pre-decrement in the loop
			// test gives 4 waits before the first data arrives. After any data, k is reset to
			// mTimeOut, which allows up to 59 further empty waits.
			int k = this.mTimeOutGetMenu;

			while (--k > 0)
			{
				ByteArray localByteArray = new ByteArray(localTCPCommunication.WaitDataFromChannels());
				if (localByteArray.getLength() > 0)
				{
					// Any received data restarts the countdown, including status-only data that is
					// just logged.
					k = this.mTimeOut;

					// The status is read after the wait returns and tells which channel, and what
					// kind of message, the received bytes are.
					if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					} else if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					} else if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					} else if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						DeviceRequest localDeviceRequest = new DeviceRequest(localByteArray.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + localDeviceRequest.getRequestID(), true, 0);
						FlowManagerEventArgs localFlowManagerEventArgs;
						if (localDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							// Success starts as false. A handler must set it, or the terminal
							// receives a Failure response for this request.
							localFlowManagerEventArgs = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(localFlowManagerEventArgs);
							String str2 = null;
							String str3 = null;
							String str4 = null;
							if (localDeviceRequest.getCommand().equals("GetMenu")) {
								// Walk through the terminal menu: option 2 three times, then option 1
								if (j == 0) {
									str2 = "2";
									j++;
								} else if (j == 1) {
									str2 = "2";
									j++;
								} else if (j == 2) {
									str2 = "2";
									j++;
								} else if (j == 3) {
									str2 = "1";
									j++;
								}
							} else if (localDeviceRequest.getCommand().equals("GetChar")) {
								// Answer with the SHA-256 hex digest of merchant password plus unpredictable number
								MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
								// The unpredictable number is appended after the password. The
								// 32-byte digest becomes 64 lowercase hex characters; "%02x" turns
								// byte -1 into "ff" and byte 10 into "0a".
								String str5 = this.mMerchantPassword + localDeviceRequest.getUnpredictableNumber();

								localMessageDigest.update(str5.getBytes("UTF-8"));
								byte[] arrayOfByte = localMessageDigest.digest();

								StringBuffer hexString = new StringBuffer();
								for (int z=0;z<arrayOfByte.length;z++) 
									hexString.append(String.format("%02x", arrayOfByte[z]));              

								str3 = hexString.toString();
							}
							else if (localDeviceRequest.getCommand().equals("GetConfirmation")) {
								// Passes on whatever boolean the cashier display handler left in
								// the event args. When the handler sets nothing, this is false.
								str4 = new Boolean(localFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
							}

							// Only cashier display responses carry the input target and the menu,
							// char and confirmation values. For GetMenu, GetChar and
							// GetConfirmation, at most one of str2, str3 and str4 is set. Every
							// other device gets null input fields.
							DeviceResponse localDeviceResponse2;
							// The one handler outcome fills all three result fields, overall,
							// output and input.
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse2 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(),
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(),
										"Success",
										localDeviceRequest.getOutDeviceTarget(),
										"Success",
										localDeviceRequest.getInDeviceTarget(),
										"Success",
										str2, 
										str3, 
										str4);
							} else {
								localDeviceResponse2 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(),
										localDeviceRequest.getRequestType(),
										"Failure",
										localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										localDeviceRequest.getInDeviceTarget(),
										"Failure", 
										str2, 
										str3, 
										str4);
							}

							// Each device request gets exactly one response on channel 1, whether
							// or not its command was recognised.
							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse2.getXMLData()).getValue());
						} else if (localDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs tempVar = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCustomerDisplay(tempVar);
							localFlowManagerEventArgs = tempVar;
							DeviceResponse localDeviceResponse3;
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse3 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(), 
										"Success", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								localDeviceResponse3 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(),
										"Failure", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}

							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse3.getXMLData()).getValue());
						} else if (localDeviceRequest.getOutDeviceTarget().equals("Printer")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							localFlowManagerEventArgs = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							firePrinter(localFlowManagerEventArgs);
							DeviceResponse localDeviceResponse4;
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse4 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(), 
										"Success", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								localDeviceResponse4 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), localDeviceRequest.getRequestType(),
										"Failure", localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}

							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse4.getXMLData()).getValue());
						} else if (localDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							localFlowManagerEventArgs = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireJournalPrinter(localFlowManagerEventArgs);
							DeviceResponse localDeviceResponse5;
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse5 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(), 
										"Success", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								localDeviceResponse5 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), localDeviceRequest.getRequestType(),
										"Failure", localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse5.getXMLData()).getValue());
						} else if (localDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							localFlowManagerEventArgs = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireEJournal(localFlowManagerEventArgs);
							DeviceResponse localDeviceResponse6;
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse6 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(), 
										"Success", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								localDeviceResponse6 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), localDeviceRequest.getRequestType(),
										"Failure", localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse6.getXMLData()).getValue());
						} else if (localDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							localFlowManagerEventArgs = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireDeliveryBox(localFlowManagerEventArgs);
							DeviceResponse localDeviceResponse7;
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse7 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(), 
										"Success", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								localDeviceResponse7 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), localDeviceRequest.getRequestType(),
										"Failure", localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse7.getXMLData()).getValue());
						} else {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							localFlowManagerEventArgs = new FlowManagerEventArgs(this, localByteArray.getText(), null, null, localDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireUnknown(localFlowManagerEventArgs);
							DeviceResponse localDeviceResponse8;
							if (localFlowManagerEventArgs.getSuccess()) {
								localDeviceResponse8 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), 
										localDeviceRequest.getRequestType(), 
										"Success", 
										localDeviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								localDeviceResponse8 = new DeviceResponse(
										localDeviceRequest.getWorkstationID(), 
										localDeviceRequest.getRequestID(), localDeviceRequest.getRequestType(),
										"Failure", localDeviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							localTCPCommunication.SendDataToChannel1(new ByteArray(localDeviceResponse8.getXMLData()).getValue());
						}
					} else if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					} else if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						// Only the service response on channel 0 ends the loop. Its OverallResult
						// becomes the result of the whole transmission.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						ServiceResponse localServiceResponse2 = new ServiceResponse(localByteArray.getText());
						str1 = localServiceResponse2.getOverallResult();
						break;
					} else if (localTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					} else {
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(k).toString(), true, 0);
			}
			// k reaches 0 only when the countdown runs out, since the break leaves k above 0. This
			// needs a starting value of at least 1: a start of 0 would exit at -1 and the timeout
			// would not be reported.
			if (k == 0) {
				mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Flow has timed out", true, 2);
				str1 = "FlowTimedOut";
			}

		}

		// Reached after the loop ends through a break, a timeout, or a failed send.
		closeCommunicationChannel(localTCPCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = " + str1, true, 2);
		// A new response is built rather than the received one being returned. Only its
		// OverallResult is carried over, and RequestType is always StartMenu.
		return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + i + "\" RequestType=\"StartMenu\" OverallResult=\"" + str1 + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
	}

	/**
	 * Passes the enum names to the string overload. A null language code or printer status throws
	 * a NullPointerException here.
	 */
	public final ServiceResponse StartFinalBalanceFlow(String ECRID, LanguageCode localLanguageCode, PrinterStatus localPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
		return StartFinalBalanceFlow(ECRID, localLanguageCode.toString(), localPrinterStatus.toString());
	}

}
