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
 * De "FlowManager" klasse voorziet in de OPI flows van CCV.
 */

public class FlowManager 
{
	
	private EventPad mEP;   // Standaard EventPad
	
    /**
     * This value applies after each received message and is counted in wait rounds, not seconds.
     */
    private int mTimeOut = 60;  // Aantal wachtrondes voor de OPI flow communicatie, nadat er data ontvangen is
    /**
     * This value only covers the wait before the first data. The first received message replaces
     * it with mTimeOut.
     */
    private int mTimeOutGetMenu = 5; // Aantal wachtrondes voor de OPI flow communicatie, voordat er data ontvangen is
	/**
	 * This is used as the prefix of the SHA-256 input for GetChar requests.
	 */
	private String mMerchantPassword = "99999"; // Merchant password voor de wachtwoord hash (= default 99999)
	
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	
   	/**
     * De me'thode "StartContactTMSFlow".
     * Doorloopt het menu van de terminal om contact met het TMS te maken.
     * 
     * @param workstationID    bevat de naam en/of id van de werkplek;
     * @param requestStartDate bevat de datum en tijd waarop deze request gestart wordt;
     * @param operatorID       bevat de id van de operator;
     * 
     * @return Het response dat door een ServiceResponse terug gegeven wordt.
     */
    public final ServiceResponse StartContactTMSFlow(String workstationID, String requestStartDate, String operatorID) throws IOException, 
    				NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException 
    {
    	   	
    	ServiceRequest lServiceRequest;
    	DeviceRequest lDeviceRequest = null;
    	DeviceResponse lDeviceResponse = null;

    	// Both the ContactTMS request and the StartMenu request carry this 0.
    	int lSequenceNr = 0;  // Het sequence nummer is altijd 0
    	
    	ServiceResponse lServiceResponse;
    	String lServiceResponseOverallResult;
    	    	
    	int lRequestID;	
    	    	
		String lServiceRequestType = "StartMenu";  
    	ByteArray lByteArray;
    	String lDeviceRequestCommand;
    	String lOperatorID = "Extern";
    	
    	FlowManagerEventArgs lPrintReceiptEventArgs;
    	FlowManagerEventArgs lGetInputEventArgs;
    	
    	 // The initial request uses the ContactTMS type. If it is turned down with a
    	 // ValidationError, the flow falls back to driving the terminal menu.
    	 lServiceResponse = StartServiceFlow(workstationID, ServiceRequestType.ContactTMS.toString(), requestStartDate, String.valueOf(lSequenceNr), operatorID, lOperatorID);
    	
    	// Alleen bij een ValidationError wordt deze flow gestart, anders wordt het response direct terug gegeven
    	if (ServiceResponseOverallResult.ValidationError.toString().equals(lServiceResponse.getOverallResult()))
    	{
    		TCPCommunication myTCPCommunication;

        	myTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);

        	lRequestID = GetNextRequestID();
        	mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS started", true, 2);
        	    		
	        try
	        {
	        	myTCPCommunication.InitializeChannels();  // Maak de verbindingen met de Typhoon gereed.
			}
	        catch (Exception ex) 
	        {
	        	mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = ConnectionError", true, 2);  
	       		// The ConnectionError response carries the request ID just taken, even though no
	       		// request was sent. The method returns here, before the close further down.
	       		lServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + lServiceRequestType + "\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
				return lServiceResponse;
			}
	        		
        	// The same start date, sequence number and operators are reused for the menu request.
        	// Only the request type changes to StartMenu.
        	lServiceRequest = new ServiceRequest(workstationID, new Integer(lRequestID).toString(), lServiceRequestType, requestStartDate, String.valueOf(lSequenceNr), operatorID, lOperatorID);
        	        	
    		// This stays Error only when the request cannot be sent on channel 0. In that case the
    		// loop is skipped, but the channels are still closed below.
    		lServiceResponseOverallResult = "Error";
        	if (myTCPCommunication.SendDataToChannel0(new ByteArray(lServiceRequest.getXMLData()).getValue()))
        	{
        		boolean lContinue = true;
        		int lTimeOut = mTimeOutGetMenu;
        		int lGetMenu = 0;
        		
        		while (lContinue)
        		{
        			// The counter drops before each wait, so a start value of 5 allows at most 4
        			// empty waits before the loop gives up. Any received data resets it to
        			// mTimeOut (60), which again allows 59 further empty waits.
        			lTimeOut = lTimeOut - 1;
    	        	if (lTimeOut <= 0)
    	        		break;
    	        		
        			lByteArray = new ByteArray(myTCPCommunication.WaitDataFromChannels());
    	        	// An empty result means nothing arrived during this round. Such a round only
    	        	// uses up timeout and leaves lTimeOut unchanged.
    	        	if (lByteArray.getLength() > 0)
    	        	{
    	        		// Er is data ontvangen, de timeout begint opnieuw
    	        		lTimeOut = mTimeOut;
    	        	        	        		
    	        		// The status after each wait shows what the received data is. A channel 1
    	        		// request must be answered. A channel 0 response ends the flow. The other
    	        		// statuses are only logged.
    	        		if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
    	        		{
    	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
    	        		}
    	        		else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
    	        		{
      	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
    	        		}
    	        		else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
    	        		{
    	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
    	       			}
    	        		else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
    	        		{
       	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
       	       				lDeviceRequest = new DeviceRequest(lByteArray.getText());  // Vanuit het Typhoon is een DeviceRequest ontvangen    	        			
       	       				mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID(), true, 0);
       	       				// Each target branch sends exactly one DeviceResponse on channel 1,
       	       				// Success or Failure, unknown targets included.
       	       				if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))  // DeviceRequest voor het CashierDisplay
       	       				{
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
       	       					lGetInputEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
       	       					fireCashierDisplay(lGetInputEventArgs);
       	       					lDeviceRequestCommand = lDeviceRequest.getCommand();
       	       					// At most one of these three is filled per request, depending on
       	       					// the command. The others go into the DeviceResponse as null.
       	       					String lMenuChoice = null;
       	       					String lPasswordHash = null;
       	       					String lConfirmation = null;
       	       					if (lDeviceRequestCommand.equals("GetMenu"))
       	       					{
       	       						// De menu keuzes worden in vaste volgorde doorlopen
       	       						if (lGetMenu == 0)
       	       						{
           	       						lMenuChoice =  "2";
       	       							lGetMenu = lGetMenu + 1;
       	       						}
       	       						else if (lGetMenu == 1)
       	       						{
           	       						lMenuChoice =  "2";
       	       							lGetMenu = lGetMenu + 1;
       	       						}
       	       						else if (lGetMenu == 2)
       	       						{
       	       							lGetMenu = lGetMenu + 1;
           	       						lMenuChoice =  "1";
       	       						}
       	       						else if (lGetMenu == 3)
       	       						{
       	       							lGetMenu = lGetMenu + 1;
       	       							lMenuChoice =  "3";
       	       						}
       	       						else
           	       					{
       	       							lMenuChoice =  null;
           	       					}
       	       					}
       	       					else if (lDeviceRequestCommand.equals("GetChar"))
       	       					{
       	       						// SHA-256 hash van het merchant password en het unpredictable number
       	       						String lPassword = String.valueOf(mMerchantPassword) + String.valueOf(lDeviceRequest.getUnpredictableNumber());
	       	       					MessageDigest lDigest = MessageDigest.getInstance("SHA-256");
	       	       					lDigest.update(lPassword.getBytes("UTF-8"));
	       	       					byte mBytes[] = lDigest.digest();
	       	       					StringBuffer lSB = new StringBuffer();
	       	       					// Each of the 32 digest bytes becomes two lowercase hex
	       	       					// characters, negative bytes included, so the hash is always
	       	       					// 64 characters long.
	       	       					for (int i = 0; i < mBytes.length; i++)
	       	       						lSB.append(String.format("%02x", mBytes[i]));
	       	       					lPasswordHash = lSB.toString();
       	       					}
       	       					else if (lDeviceRequestCommand.equals("GetConfirmation"))
       	       					{
       	       						// This reads the boolean that the CashierDisplay handler
       	       						// placed in the event args during fireCashierDisplay. It is
       	       						// sent as the text "true" or "false".
       	       						lConfirmation = String.valueOf(lGetInputEventArgs.getDeviceResponseInBoolean()).toString();
       	       					}
    	      						
   	       						// The handler's success flag sets all three results in the
   	       						// response together, either all Success or all Failure.
   	       						if (lGetInputEventArgs.getSuccess())
   	       							lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", lDeviceRequest.getInDeviceTarget(), "Success", lMenuChoice, lPasswordHash, lConfirmation);
   	       						else
   	       							lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", lDeviceRequest.getInDeviceTarget(), "Failure", lMenuChoice, lPasswordHash, lConfirmation);

          		        			myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
       	       				}
       	       				else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))  // DeviceRequest voor het CustomerDisplay aan de klant
       	       				{
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
       	       					lGetInputEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
       	       					fireCustomerDisplay(lGetInputEventArgs);
	       	       				if (lGetInputEventArgs.getSuccess())
	   	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
	   	       					else
	   	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
	   	       					myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
       	       				}
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("Printer"))  // DeviceRequest voor de ticket printer
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	firePrinter(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))  // DeviceRequest voor de journaal printer
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireJournalPrinter(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal"))  // DeviceRequest voor E-Journal
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireEJournal(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))  // DeviceRequest voor de delivery box
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireDeliveryBox(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else
        	    	        {
       	       					// An unknown target is logged at a higher level. Its handler
       	       					// result still decides Success or Failure.
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireUnknown(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        
       	                }
	        	        else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
	        	        {
   	        				mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
 	        	        }
	        	        else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
	        	        {
    	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
    	        			// The terminal's ServiceResponse is parsed only for its OverallResult.
    	        			// Below, the returned response is rebuilt around that value, so its
    	        			// other content is dropped.
    	        			lServiceResponse = new ServiceResponse(lByteArray.getText());
    	        			lServiceResponseOverallResult = lServiceResponse.getOverallResult(); 
   	                        // This is the only way the loop ends without running down the timeout.
   	                        break;  // Hier wordt de loop gestopt !
	                    }
	        	        else
	        	        {
		                    if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
		                    {
        	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
		                    }
		                    else
		                    {
        	        			mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
		                    }
	        	        }
    	        	} // if (lByteArray.getLength() > 0)
        			mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
                } // while
        		// A timeout always leaves the counter at exactly 0, because it is decremented from
        		// 1. A reply on channel 0 leaves it at mTimeOut, so that path never reports
        		// FlowTimedOut. A start value of 0 or lower would end the loop at -1, and the
        		// result would then stay Error.
        		if (lTimeOut == 0)
        		{
    				mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Flow has timed out", true, 2);  
    				lServiceResponseOverallResult = "FlowTimedOut";
        		}
        	} // if (SendDataToChannel0)
        	
        	// Sluit de verbindingen af.
			closeCommunicationChannel(myTCPCommunication);

			mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = " +  lServiceResponseOverallResult, true, 2);  
       		// The caller always gets a StartMenu response with the caller's workstationID and this
       		// flow's request ID. OverallResult is Error, FlowTimedOut or the terminal's own
       		// result.
       		lServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + lServiceRequestType + "\" OverallResult=\"" + lServiceResponseOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
    		
    	} // if (ValidationError)
    	
    	return lServiceResponse;
    }


    /**
     * De me'thode "StartTestAllConnectionsFlow".
     * 
     * @param workstationID      bevat de naam en/of id van de werkplek;
     * @param languageCode       bevat de systeem taal;
     * @param printerStatus      bevat de printer status;
     * 
     * @return Het TestAllConnections response dat door een ServiceResponse terug gegeven wordt.
     */
    public final ServiceResponse StartTestAllConnectionsFlow(String workstationID, LanguageCode languageCode, PrinterStatus printerStatus) 
    		throws IOException,	NoSuchAlgorithmException, InterruptedException,	SAXException, ParserConfigurationException, TransformerException
    {
       // The enum values are passed on as their toString text.
       return this.StartTestAllConnectionsFlow(workstationID, languageCode.toString(), printerStatus.toString());
    }
	    	
}
