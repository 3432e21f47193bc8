package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Drives OPI flows with a POI over two TCP channels. The service request goes out on channel 0,
 * and device requests arriving on channel 1 are answered on channel 1 until the service response
 * comes back on channel 0.
 */
public class FlowManager {
	
    // Variables	
	private EventPad mEP;       
    private String   mIPAddress;
    /**
     * Both ports are handed to TCPCommunication in this order for every flow.
     */
    private int   	 mIPPort0b; 
    private int   	 mIPPort1b;
    /**
     * Countdown budget restored after every non-empty read, counted in calls to
     * WaitDataFromChannels.
     */
    private int      mTimeOut          = 60;
    /**
     * Initial countdown before the first data arrives. It is smaller than mTimeOut, so an
     * unresponsive POI is given up on sooner.
     */
    private int      mTimeOutGetMenu   = 5;
    /**
     * Prefix of the GetChar hash input. Changing it changes every GetChar reply.
     */
    private String   mMerchantPassword = "99999";

    // *********************
    // * Private functions *
    // *********************

    // Deactivation
    private ServiceResponse StartDeactivationFlowV10(String strCcvID, String strPOIID, String strEJournalFlag) throws java.io.IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException{
    	// Initialisations
    	TCPCommunication TCPCommunication = new TCPCommunication(mIPAddress,mIPPort0b,mIPPort1b,mEP);
    	// Deactivation runs as a StartMenu service request whose menus are answered automatically.
    	// The same RequestID goes into the request and into the response returned to the caller.
    	int      		 iRequestID  	  = GetNextRequestID();
    	ServiceRequest 	 ServiceRequest;
        ServiceResponse  ServiceResponse;
        DeviceRequest    DeviceRequest;
    	DeviceResponse   DeviceResponse = null;
    	// This stays "Error" only when sending the StartMenu request fails, because the wait loop
    	// is then skipped entirely.
    	String           strOverallRes   = "Error";
        boolean          bRes        	  = false;
        int              lTimeOut    	  = mTimeOutGetMenu;
        // Number of GetMenu requests already answered in this flow. It selects the automatic menu
        // choice and stops at 4.
        int              lMenu       	  = 0;
    	   	
    	// Connecting
        try {
			// A connection failure returns a ConnectionError response instead of throwing. Nothing
			// has been sent, so no close is done on this path.
			TCPCommunication.InitializeChannels();
		} catch (Exception e1) {
			// Logged at level 2 like the other flow endings, so connection failures show next to
			// normal results.
			mEP.WriteEvent(EventPad.EventType.Info,"Deactivation ended - Result = ConnectionError",true,2);
			strOverallRes = "ConnectionError";
	        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
	        						   "<ServiceResponse WorkstationID=\"" + strCcvID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + strOverallRes + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
	        						   "</ServiceResponse>\r\n");
        }
        
        // Send the StartMenu service request
    	ServiceRequest = new ServiceRequest(strCcvID, new Integer(iRequestID).toString(), "StartMenu", strPOIID, "0", strEJournalFlag, "Extern");
    	// When this send fails, no response is awaited, but the channels are still closed and an
    	// Error response is returned.
    	bRes = TCPCommunication.SendDataToChannel0(new ByteArray(ServiceRequest.getXMLData()).getValue());
    	
    	// Wait for responses from the POI
    	if (bRes){
	    	// The countdown is pre-decremented, so it counts waits, not seconds. Starting at 5,
	    	// the loop makes only 4 waits before the first data arrives (5→4, 3, 2, 1, then 0
	    	// stops it). After a reset to 60, it allows 59 more empty waits.
	    	while (--lTimeOut > 0){
	    		ByteArray GetResponse = new ByteArray(TCPCommunication.WaitDataFromChannels());
	    		if (GetResponse.getLength() > 0){
	    			// Only a non-empty read restores the full budget. Empty reads keep draining
	    			// it, so a silent POI ends the flow with FlowTimedOut.
	    			lTimeOut = mTimeOut; // Reinitialisation of timeout
	        		// Handling is chosen by the communication status after the read, not by
	        		// parsing the payload. Only a received channel 1 request or channel 0 response
	        		// leads to action.
	        		if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.Idle){
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Idle",true,0);
	        		}
	        		else if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady){
	        			// The channels are ready to be used - nothing to do
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunication.TCPCommunicationStatus.ChannelsReady",true,0);
	        		}
	        		else if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent){
	        			// Sending request
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0RequestSent",true,0);
	        		}
	        		else if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived){
	        			// Device request message received
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1RequestReceived",true,0);
	        	    	// The request is parsed from the same text that is handed to the handlers
	        	    	// through F.
	        	    	DeviceRequest = new DeviceRequest(GetResponse.getText());
	                    mEP.WriteEvent(EventPad.EventType.Info,"RequestID = " + DeviceRequest.getRequestID(),true,0); 
	        			////////////////////
	        			// POS register
	        			////////////////////
	                	// Is it a cashier display request?
	                	if (DeviceRequest.getOutDeviceTarget().equals("CashierDisplay")){
	        				// Event
	                    	mEP.WriteEvent(EventPad.EventType.Info,"Device request = CashierDisplay",true,0);
	                    	// Each device request gets a fresh event object. Handlers report
	                    	// through it, and its success flag decides the result strings of the
	                    	// reply.
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireCashierDisplay(F);
	                    	// Device response
			                String strDeviceRes;
			                String strUnpredictableNumber;
			                String strConfirmation;
			                // tmp refers to the same request object and is only used to read the
			                // command and unpredictable number.
			                DeviceRequest tmp = DeviceRequest;
	                    	// GetMenu is answered automatically by position, not by content. The
	                    	// first and second menus get "2", the third and fourth get "1", and
	                    	// any later menu gets no selection. Reordering menus on the POI
	                    	// changes which entry is picked.
	                    	if (tmp.getCommand().equals("GetMenu")){
	                    		// Menu entry chosen depends on how many menus were already answered
	                    		if (lMenu == 0){
			                		strDeviceRes = "2";
			                		strUnpredictableNumber = null;
			                		strConfirmation = null;
	                    			lMenu += 1;
	                    		}
	                    		else if (lMenu == 1){
	                    			strDeviceRes = "2";
			                		strUnpredictableNumber = null;
			                		strConfirmation = null;
	                    			lMenu += 1;
	                    		}
	                    		else if ((lMenu == 2) || (lMenu == 3)){
	                    			strDeviceRes = "1";
			                		strUnpredictableNumber = null;
			                		strConfirmation = null;
	                    			lMenu += 1;
	                    		}
	                    		else{
		                    		// From the fifth GetMenu on, lMenu stops counting, so every
		                    		// further menu is answered with a null selection.
		                    		strDeviceRes = null;
		                    		strUnpredictableNumber = null;
		                    		strConfirmation = null;
	                    		}
				            	// The handler on F only decides the Success or Failure strings.
				            	// The menu selection chosen above is sent either way.
				            	if (F.getSuccess()){
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Success",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Failure",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                    	}
	                    	else if (tmp.getCommand().equals("GetChar")){
	                    		strDeviceRes = null;
		                		// Hash the password
		                		String mHashInput = mMerchantPassword + tmp.getUnpredictableNumber();
		                		// The reply to GetChar is SHA-256 over the UTF-8 bytes of the
		                		// merchant password followed by the request's unpredictable
		                		// number. Both sides must concatenate in this order with no
		                		// separator.
		                		MessageDigest md = MessageDigest.getInstance("SHA-256");
		                		md.update(mHashInput.getBytes("UTF-8"));
		                		byte[] mDigest = md.digest();
		                		StringBuffer mHexString = new StringBuffer();
						        for (int i = 0; i < mDigest.length; i++) {
						            // %02x on a Byte formats it as unsigned with two digits, so -1
						            // gives "ff" and 10 gives "0a". A 32-byte digest always yields
						            // 64 lowercase hex characters.
						            mHexString.append(String.format("%02x", mDigest[i]));
						        }
		                        // The hex digest travels back in the UnpredictableNumber field of
		                        // the device response, not in the input value, which stays null.
		                        strUnpredictableNumber = mHexString.toString();
		                        strConfirmation = null;
				            	if (F.getSuccess()){
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Success",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Failure",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                    	}
	                    	else if (tmp.getCommand().equals("GetConfirmation")){
	                    		strDeviceRes = null;
				        		strUnpredictableNumber = null;
					            // The confirmation is sent as the text "true" or "false", taken
					            // from the handler's boolean answer on F.
					            strConfirmation = new Boolean(F.getDeviceResponseInBoolean()).toString();
				            	if (F.getSuccess()){
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Success",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Failure",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                    	}
	                    	else{
	                    		// Any other command
	                    		strDeviceRes = null;
				        		strUnpredictableNumber = null;
					            strConfirmation = null;
				            	if (F.getSuccess()){
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Success",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
									                                	DeviceRequest.getRequestID(),
									                                	DeviceRequest.getRequestType(),
									                                	"Failure",
									                                	DeviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	DeviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                    	}
	                	}
	                	// Is it a customer display request?
	                	else if (DeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = CustomerDisplay",true,0);
	                    	// Display, printer, journal and delivery box targets are output only.
	                    	// Their replies carry no input target, input result or input values.
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireCustomerDisplay(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Success",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Failure",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it a printer request?
	                	else if (DeviceRequest.getOutDeviceTarget().equals("Printer")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = Printer",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	firePrinter(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Success",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Failure",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it a journal printer request?
	                	else if (DeviceRequest.getOutDeviceTarget().equals("JournalPrinter")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = JournalPrinter",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireJournalPrinter(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Success",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Failure",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it an Eft Journal request?
	                	else if (DeviceRequest.getOutDeviceTarget().equals("E-Journal")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = E-Journal",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireEJournal(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Success",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Failure",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it a delivery box request?
	                	else if (DeviceRequest.getOutDeviceTarget().equals("DeliveryBox")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = DeliveryBox",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireDeliveryBox(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Success",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Failure",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	                	}
	        			else{
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = Unknown",true,2);
	                    	// An unrecognised output target is still answered on channel 1, logged
	                    	// at level 2, so the POI is never left waiting for a device response.
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,DeviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireUnknown(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Success",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		DeviceResponse = new DeviceResponse(DeviceRequest.getWorkstationID(),
								                                	DeviceRequest.getRequestID(),
								                                	DeviceRequest.getRequestType(),
								                                	"Failure",
								                                	DeviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = TCPCommunication.SendDataToChannel1(new ByteArray(DeviceResponse.getXMLData()).getValue());
	        			}
	        		}
	        		else if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent){
	        			// Device response message sent
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1ResponseSent",true,0);
	        		}
	        		else if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived){
	        			// Service response message received
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0ResponseReceived",true,0);
	        			// Only a service response on channel 0 ends the loop early. Device
	        			// requests keep it running until the countdown expires.
	        			ServiceResponse = new ServiceResponse(GetResponse.getText());
	        			// Only OverallResult is kept from the POI's service response. The returned
	        			// response is rebuilt below with the local RequestID and RequestType
	        			// StartMenu.
	        			strOverallRes = ServiceResponse.getOverallResult();
	        			break;
	        		}
	        		else if (TCPCommunication.getCommunicationStatus() == TCPCommunicationStatus.Error){
	        			// Error
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Error",true,2);
	        		}
	        		else{
	        			// Unknown error
	        			mEP.WriteEvent(EventPad.EventType.Error,"Unknown error (OPIFlow)",true,2);
	        		}
	    		}
	    		// Logged on every pass, including empty reads, so the remaining budget can be
	    		// traced.
	    		mEP.WriteEvent(EventPad.EventType.Info,"OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(),true,0);
	    	}
	    	
	    	// Flow end
	    	if (lTimeOut == 0){
	    		// lTimeOut is 0 here only when the countdown ran out. A break always follows a
	    		// non-empty read, which had just reset it to mTimeOut.
	    		mEP.WriteEvent(EventPad.EventType.Info,"Deactivation ended - Flow has timed out",true,2);
	    		strOverallRes = "FlowTimedOut";
	    	}
    	}
    
    	// Closing
    	closeCommunicationChannel(TCPCommunication);
    	// Channels are closed on every path that connected, whether the flow ended by response,
    	// timeout or failed send.
    	mEP.WriteEvent(EventPad.EventType.Info,"Deactivation ended - Result = " + strOverallRes,true,2);
    	
    	// Generate the response
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
			   					   "<ServiceResponse WorkstationID=\"" + strCcvID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + strOverallRes + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
			   					   "</ServiceResponse>\r\n");

    }
	
    // Transmission
    public final ServiceResponse StartTransmissionFlow(String strCcvID, LanguageCode ePOILanguage, PrinterStatus ePOIPrinterStatus) throws java.security.NoSuchAlgorithmException, java.io.IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException{
    	// The enums are passed on as their toString text, so the String overload must accept
    	// exactly those names.
    	return StartTransmissionFlow(strCcvID,ePOILanguage.toString(),ePOIPrinterStatus.toString());
    }
    
}
