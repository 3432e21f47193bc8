package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Drives OPI flows over two TCP channels. Channel 0 carries the service request and its response.
 * Channel 1 receives device requests and carries back a device response for each one.
 */
public class FlowManager {

	// Connection settings and flow parameters
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * Both limits are counted in calls to WaitDataFromChannels. mTimeOutGetMenu bounds the wait
	 * for the first data, and mTimeOut bounds the wait after any data has arrived.
	 */
	private int mTimeOut = 60;
	private int mTimeOutGetMenu = 5;
	private String mMerchantPassword = "99999";
	
	// Final balance flow
	private final ServiceResponse StartFinalBalanceFlowV10(String aWorkstationID, String aCashierID, String aTerminalID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException 
	{
		// Runs the final balance as a StartMenu service request on channel 0. It answers device
		// requests from channel 1 until the service response arrives or the waits run out, then
		// closes the channels.
		String lOverallResult = "Error";
		TCPCommunication lTCPCommunication;
		int lRequestID ;
		// Counts the GetMenu requests answered so far in this flow. It picks the scripted menu
		// answer.
		int NGetMenu = 0;

		lTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// The ID is taken before connecting, so the ConnectionError response still carries a
		// request ID.
		lRequestID = this.GetNextRequestID();

		try
		{
			lTCPCommunication.InitializeChannels();
		}
		catch (Exception e) 
		{
			// This returns at once. The response echoes the caller's workstation ID and the
			// request ID with RequestType StartMenu.
			mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = ConnectionError", true, 2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+ 
                    "<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID+ "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"+ 
                    "</ServiceResponse>\r\n");
		}
		ServiceRequest lServiceRequest = new ServiceRequest(aWorkstationID, new Integer(lRequestID).toString(), "StartMenu", aCashierID, "0", aTerminalID, "Extern");
		
		// If the request cannot be sent, the loop is skipped and the flow ends with "Error" after
		// the channels are closed.
		if (lTCPCommunication.SendDataToChannel0(new ByteArray(lServiceRequest.getXMLData()).getValue()))
		{
			int lTimeOutGetMenu = mTimeOutGetMenu;
			// The counter starts at mTimeOutGetMenu and is decremented before each test, so 5
			// allows 4 empty waits before any data arrives. After data it is reset to mTimeOut,
			// which allows 59 more empty waits. A start of 1 skips the loop and reports
			// FlowTimedOut; a start of 0 or less skips it and leaves "Error".
			while (--lTimeOutGetMenu > 0)
			{
				ByteArray lDataReceived = new ByteArray(lTCPCommunication.WaitDataFromChannels());
				if  (lDataReceived.getLength() > 0)
				{
					// Any received data restarts the countdown with the full timeout
					lTimeOutGetMenu = mTimeOut;


					if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						//Parse data received:
						DeviceRequest lDeviceRequest = new DeviceRequest(lDataReceived.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID() , true, 0);
						FlowManagerEventArgs anEventArgs;
						DeviceResponse lDeviceResponse;
						if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(anEventArgs);

							String lInString = null;
							String lInValNum = null;
							String lInBool = null;
							if (lDeviceRequest.getCommand().equals("GetMenu"))
							{
								// Menu selections answered in sequence: "2", "2", "1", "2"
								if (NGetMenu == 0) {
									lInString = "2";
									NGetMenu++;
								} else if (NGetMenu == 1) {
									lInString = "2";
									NGetMenu++;
								} else if (NGetMenu == 2) {
									lInString = "1";  
									NGetMenu++;
								} else if (NGetMenu == 3) {
									lInString = "2";
									NGetMenu++;
								}
							}
							else if (lDeviceRequest.getCommand().equals("GetChar"))
							{
								// Answer with the SHA-256 hex digest of merchant password + unpredictable number
								String lSHA256merchantpassword = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();
								java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
								md.update(lSHA256merchantpassword.getBytes("UTF-8"));
								byte[] digest = md.digest();
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < digest.length; i++) 
								{
									// Formatter treats a negative byte as unsigned, so every byte
									// gives two lowercase hex digits: -1 gives "ff" and 10 gives
									// "0a". The 32-byte digest becomes 64 characters.
									sb.append(String.format("%02x", digest[i]));
								}	
								lInValNum = sb.toString();
							}
							else if (lDeviceRequest.getCommand().equals("GetConfirmation"))
							{
								// This is read after fireCashierDisplay has run, so the value is
								// whatever the handlers left on the event args.
								lInBool = new Boolean(anEventArgs.getDeviceResponseInBoolean()).toString();
							}
							// The handlers' success flag sets all three result fields of the
							// response to the same value.
							if(anEventArgs.getSuccess())
							{
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success",lDeviceRequest.getOutDeviceTarget(), "Success", lDeviceRequest.getInDeviceTarget(), "Success", lInString, lInValNum, lInBool);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure",lDeviceRequest.getOutDeviceTarget(), "Failure", lDeviceRequest.getInDeviceTarget(), "Failure", lInString, lInValNum, lInBool);
							}
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCustomerDisplay(anEventArgs);
							// Targets other than CashierDisplay are answered with no input fields.
							// Only the handler's success flag decides the result.
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							firePrinter(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireJournalPrinter(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireEJournal(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireDeliveryBox(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure" , null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else 
						{
							// An unknown target is still answered on channel 1 like the others,
							// using the result from the unknown-target handlers.
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireUnknown(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);

						// Only a channel 0 response ends the flow early. Its OverallResult becomes
						// the result of the whole flow.
						lOverallResult  = new ServiceResponse(lDataReceived.getText()).getOverallResult();
						break;
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
					{
						// An Error status is only logged, and the loop keeps waiting until the
						// counter runs out.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				// This is logged on every pass, including passes where no data arrived.
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOutGetMenu).toString(), true, 0);
			}//While
			// Only running out of waits leaves the counter at exactly 0. The break on a channel 0
			// response leaves it positive, so the received result is kept.
			if (lTimeOutGetMenu == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Flow has timed out", true, 2);
				lOverallResult = "FlowTimedOut";
			}
		}
		closeCommunicationChannel(lTCPCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + lOverallResult, true, 2);
		// The returned response is built anew from the caller's workstation ID, the request ID and
		// the result, not returned as received.
		return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+ 
                "<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID+ "\" RequestType=\"StartMenu\" OverallResult=\""+lOverallResult+"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"+ 
                "</ServiceResponse>\r\n");
	}
	
	public final ServiceResponse StartRestartTerminalFlow(String aWorkstationID, LanguageCode aLanguageCode, PrinterStatus aPrinterStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
        // Calling toString on a null enum argument throws NullPointerException before the String
        // overload is reached.
        return StartRestartTerminalFlow(aWorkstationID, aLanguageCode.toString(), aPrinterStatus.toString());
	}
}
