package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FlowManager {	
	private String mMerchantPassword = "99999";
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * Counted in calls to WaitDataFromChannels, not in clock time. The budget is reset to this
	 * value whenever data arrives.
	 */
	private int mTimeOut = 60;
	/**
	 * Initial wait budget before the terminal first answers. Because the loop pre-decrements, 5
	 * allows at most 4 empty waits.
	 */
	private int mTimeOutGetMenu = 5;
	
	private EventPad mEP;
	/**
	 * Static, so every FlowManager instance draws from one shared counter, and IDs keep rising
	 * across flows and instances.
	 */
	private static int mRequestID = 0;

	/**
	 * Increments before returning, so the first ID handed out is 1. GetCurrentRequestID reads the
	 * same value without advancing it.
	 */
	private int GetNextRequestID() {
		mRequestID++;
		return mRequestID;
	}

	private int GetCurrentRequestID() {
		return mRequestID;
	}	

	public final ServiceResponse StartTestAllConnectionsFlow(String workstationID,String cashierID,String sessionID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
		ServiceResponse lResponseSurrogate = null;
		// The connection test only runs when this first flow reports ValidationError. Any other
		// overall result is handed straight back to the caller.
		lResponseSurrogate = StartServiceFlow(workstationID,ServiceRequestType.TestConnections.toString(),cashierID,"0",sessionID,"Extern");
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(lResponseSurrogate.getOverallResult()))
			return lResponseSurrogate;
		
		TCPCommunication mTCP = null;

		String lOverallResult = null;
		int lTimeOut = 0;		

		mTCP = new TCPCommunication(mIPAddress,mIPPort0b,mIPPort1b,mEP);

		// Taken before the channels open, so the ConnectionError reply and the final reply carry
		// the same ID as the request sent on channel 0.
		int lRequestID = GetNextRequestID();
		mEP.WriteEvent(EventPad.EventType.Info,"Test all connections started",true,2);
		try
		{
			mTCP.InitializeChannels();
		}
		catch (Exception e) {
			mEP.WriteEvent(EventPad.EventType.Info,"Test all connections ended - Result = ConnectionError",true,2);
			// The reply reports RequestType StartMenu even though the flow was entered as
			// TestConnections.
			return new ServiceResponse("<?xml version=\""+"1.0"+"\" encoding=\""+"UTF-8"+"\"?>\r\n<ServiceResponse WorkstationID=\""+workstationID+"\" RequestID=\""+lRequestID+"\" RequestType=\""+"StartMenu"+"\" OverallResult=\""+"ConnectionError"+"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
		}			

		ServiceRequest lServiceRequest = new ServiceRequest(workstationID,new Integer(lRequestID).toString(),"StartMenu",cashierID,"0",sessionID,"Extern");
		boolean lSendStatus = mTCP.SendDataToChannel0(new ByteArray(lServiceRequest.getXMLData()).getValue());
		// If the send fails, there is no waiting loop and the result is "Error".
		if (lSendStatus)
		{
			lOverallResult = "Error";
			int lTimeOutCounterGetMenu = 0;

			lTimeOut = mTimeOutGetMenu;
			// Pre-decrement: the loop ends when the counter hits 0. With mTimeOutGetMenu = 1 it
			// never runs and the flow reports FlowTimedOut. With 0 the counter drops to -1, the
			// loop is skipped, and the result stays "Error".
			while (--lTimeOut > 0)
			{
				ByteArray lDeviceReceiveBuffer = new ByteArray(mTCP.WaitDataFromChannels());
				
				// An empty buffer only uses up one wait. Any data, whatever the status, restores
				// the full mTimeOut budget, so 60 becomes 59 on the next check.
				if (lDeviceReceiveBuffer.getLength() > 0) {
					lTimeOut = mTimeOut;
					// The status is read after the wait, so it describes what the wait just
					// received.
					if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Idle",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunication.TCPCommunicationStatus.ChannelsReady",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0RequestSent",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1RequestReceived",true,0);
						DeviceRequest lDeviceRequest = new DeviceRequest(lDeviceReceiveBuffer.getText());
						mEP.WriteEvent(EventPad.EventType.Info,"RequestID = " + lDeviceRequest.getRequestID(),true,0);
						if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = CashierDisplay",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCashierDisplay(e);
							String lDeviceResponseInString = null;
							String lDeviceResponseInBoolean = null;
							String lDeviceResponseInNumber = null;
							// GetMenu answers depend on how many times it has been asked in this
							// flow: calls 1 and 2 get "2", calls 3 to 5 get "1", and later calls
							// get no number.
							if (lDeviceRequest.getCommand().equals("GetMenu")) {
								if (lTimeOutCounterGetMenu == 0) 
									lDeviceResponseInNumber = "2"; 
								else if (lTimeOutCounterGetMenu == 1)
									lDeviceResponseInNumber = "2"; 
								else if ((lTimeOutCounterGetMenu == 2) || (lTimeOutCounterGetMenu == 3) || (lTimeOutCounterGetMenu == 4))
									lDeviceResponseInNumber = "1";
								else
									lDeviceResponseInNumber = null;
								
								lTimeOutCounterGetMenu++;
							}
							else if (lDeviceRequest.getCommand().equals("GetChar")) {
							   // Answer with the SHA-256 hex digest of merchant password + unpredictable number
							   String lString = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();
							   // The 32-byte digest becomes 64 lowercase hex characters. %02x
							   // prints a negative byte such as -1 as "ff", so each byte always
							   // gives two characters.
							   MessageDigest lHASH = MessageDigest.getInstance("SHA-256");
							   // UTF-8 is fixed so the same password and number always hash to the
							   // same bytes regardless of platform default.
							   lHASH.update(lString.getBytes("UTF-8"));
							   byte[] lHASHBytes = lHASH.digest();
							   
							   StringBuffer sb = new StringBuffer();
							   for (int i = 0; i < lHASHBytes.length; i++)
							       sb.append(String.format("%02x",lHASHBytes[i]));
							   lDeviceResponseInString = sb.toString();
							}
							else if (lDeviceRequest.getCommand().equals("GetConfirmation")) {
								// Read after fireCashierDisplay, so a listener can set the
								// confirmation value in e before the reply is built.
								lDeviceResponseInBoolean = new Boolean(e.getDeviceResponseInBoolean()).toString();
							}
							DeviceResponse lDeviceResponse; 
							// The listener's outcome in e chooses Success or Failure. The computed
							// number, string or boolean is sent in either case.
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									lDeviceRequest.getInDeviceTarget(),
									"Success",
									lDeviceResponseInNumber,
									lDeviceResponseInString,
									lDeviceResponseInBoolean);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									lDeviceRequest.getInDeviceTarget(),
									"Failure",
									lDeviceResponseInNumber,
									lDeviceResponseInString,
									lDeviceResponseInBoolean);
							}
							// Every device request gets exactly one reply on channel 1, whichever
							// target branch handled it.
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = CustomerDisplay",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCustomerDisplay(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("Printer")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = Printer",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							firePrinter(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = JournalPrinter",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireJournalPrinter(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}							
						else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = E-Journal",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireEJournal(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}							
						else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = DeliveryBox",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireDeliveryBox(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else {
							// Unknown targets are logged at level 2 and still answered, with
							// Success or Failure taken from the listener's result.
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = Unknown",true,2);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireUnknown(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1ResponseSent",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0ResponseReceived",true,0);
						// The terminal's response on channel 0 ends the flow, and its overall
						// result becomes the flow's result.
						ServiceResponse lServiceResponse = new ServiceResponse(lDeviceReceiveBuffer.getText());
						lOverallResult = lServiceResponse.getOverallResult();
						// Leaving by break keeps lTimeOut above 0, so the timeout check below does
						// not overwrite this result.
						break;
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						// An Error status does not end the loop. Because data arrived, the budget
						// is reset and waiting continues.
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Error",true,2);
					}
					else {
						mEP.WriteEvent(EventPad.EventType.Error,"Unknown error (OPIFlow)",true,2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info,"OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(),true,0);
			}
			
			// Reached with 0 only when the budget ran out, because the break path always leaves a
			// positive value.
			if (lTimeOut == 0) {
				mEP.WriteEvent(EventPad.EventType.Info,"Test all connections ended - Flow has timed out",true,2);
				lOverallResult = "FlowTimedOut";
			}

		}
		else {
			lOverallResult = "Error";
		}

	    // Runs after both the send-success and send-failure paths.
	    closeCommunicationChannel(mTCP);
		mEP.WriteEvent(EventPad.EventType.Info,"Test all connections ended - Result = " + lOverallResult,true,2);
		// RequestID is the one sent on channel 0, and RequestType is always reported as StartMenu.
		return new ServiceResponse("<?xml version=\""+"1.0"+"\" encoding=\""+"UTF-8"+"\"?>\r\n<ServiceResponse WorkstationID=\""+workstationID+"\" RequestID=\""+lRequestID+"\" RequestType=\""+"StartMenu"+"\" OverallResult=\""+lOverallResult+"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
	}

	/**
	 * Maps the listener's result in e to a DeviceResponse. For an unsuccessful e, every target
	 * result is Failure and no input is sent.
	 */
	private DeviceResponse getDeviceResponse(DeviceRequest pDeviceRequest,FlowManagerEventArgs e) throws TransformerException, ParserConfigurationException {
    	DeviceResponse lDeviceResponse = null;
		if (e.getSuccess()) {
			// For None, only the output device is reported. The input device fields stay empty.
			if (e.getDeviceResponseInputType() == DeviceResponseInputType.None) {
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						null,
						null,
						null,
						null,
						null);
			}
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.Failure) {
				// Output succeeded but input failed, so the input device is named with result
				// Failure and carries no value.
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Failure",
						null,
						null,
						null);
			}
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.Number) {
				// The number slot is filled from e.getDeviceResponseInString(), so listeners
				// supply numeric input as a string.
				lDeviceResponse  = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Success",
						e.getDeviceResponseInString(),
						null,
						null);
			}			
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.String) {
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Success",
						null,
						e.getDeviceResponseInString(),
						null);
			}			
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.Boolean) {
				// The boolean is sent as "true" or "false".
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Success",
						null,
						null,
						new Boolean(e.getDeviceResponseInBoolean()).toString());
			}			
		}
		else {
			lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
					pDeviceRequest.getRequestID(),
					pDeviceRequest.getRequestType(),
					"Failure",
					pDeviceRequest.getOutDeviceTarget(),
					"Failure",
					null,
					null,
					null,
					null,
					null);
		}
		// Returns null for a successful e whose input type matches none of the branches above.
		return lDeviceResponse;		
	}	

	/**
	 * Accepts null. A failure while closing is only printed, so it never replaces the flow's
	 * result.
	 */
	private void closeCommunicationChannel(TCPCommunication pCommunication) {
		if (pCommunication != null) {
			try {
				pCommunication.CloseChannels();				
			} catch (Exception e3) {
        		System.out.println("Nok");
			}
		}		
	}
	
	/**
	 * One listener type per output target. Handlers report their outcome and any input by changing
	 * the FlowManagerEventArgs they receive, and the reply is built from it afterwards.
	 */
	public interface CashierDisplayListener extends EventListener {
		void handleCashierDisplay(FlowManagerEventArgs e);
	}

	public interface CustomerDisplayListener extends EventListener {
		void handleCustomerDisplay(FlowManagerEventArgs e);
	}

	public interface PrinterListener extends EventListener {
		void handlePrinter(FlowManagerEventArgs e);
	}

	public interface JournalPrinterListener extends EventListener {
		void handleJournalPrinter(FlowManagerEventArgs e);
	}

	public interface EJournalListener extends EventListener {
		void handleEJournal(FlowManagerEventArgs e);
	}

	public interface DeliveryBoxListener extends EventListener {
		void handleDeliveryBox(FlowManagerEventArgs e);
	}

	public interface UnknownListener extends EventListener {
		void handleUnknown(FlowManagerEventArgs e);
	}

	public interface FlowEndedListener extends EventListener {
		void handleFlowEnded(FlowManagerEventArgs e);
	}

	public interface AbortRequestListener extends EventListener {
		void handleAbortRequest(FlowManagerEventArgs e);
	}
}
