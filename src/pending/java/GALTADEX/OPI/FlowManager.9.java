package GALTADEX.OPI;
import GALTADEX.OPI.EventPad.EventType;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FlowManager
{
    private EventPad mEP;

    private String mIPAddress;
    private int mIPPort0b;
    private int mIPPort1b;
    /**
     * Counted in waits, not seconds. After any received message the loop gets this many waits
     * again, so it limits the idle gap between messages, not the length of the whole flow. It must
     * stay above 0; at 0 a response received right after the reset would leave the counter at 0
     * and be reported as FlowTimedOut.
     */
    private int mTimeOut = 60;
    /**
     * Wait budget before the first message arrives. The loop pre-decrements, so 5 allows 4 empty
     * waits and 1 allows none.
     */
    private int mTimeOutGetMenu = 5;
    /**
     * Only a SHA-256 digest of this value combined with the terminal's unpredictable number is
     * sent, in the GetChar answer.
     */
    private String mMerchantPassword = "99999";

    /**
     * Runs one deactivation as a StartMenu service request, answering every device request the
     * terminal sends until its service response arrives. The result is ConnectionError, Error,
     * FlowTimedOut, AlreadyDeactivated or the terminal's own OverallResult, and it is always
     * returned inside a ServiceResponse built here rather than the one the terminal sent.
     */
    private ServiceResponse StartDeactivationFlowV09(String pWorkstationID, String pSessionID, String pTerminalID)
            throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
    {
        boolean lRes;
        int lTimeOut;
        String lOverallResult;

        // A new connection object is created for each call and closed before the final response is
        // built.
        TCPCommunication TCP = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        // The same ID is used for the StartMenu request, any AbortRequest and the returned
        // ServiceResponse, so all three carry one RequestID.
        int lIID = GetNextRequestID();

        mEP.WriteEvent(EventType.Info, "Deactivation started (v9)", true, 2);

        // initialize communication channels
        try
        {
            TCP.InitializeChannels();
        }
        catch (Exception e)
        {
            // Nothing has been sent yet, so the flow returns here with ConnectionError and never
            // enters the receive loop.
            mEP.WriteEvent(EventType.Info, "Deactivation ended (v9) - Result = ConnectionError", true, 2);
            ServiceResponse lRespServ = new ServiceResponse(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
                    "<ServiceResponse WorkstationID=\"" + pWorkstationID + "\" RequestID=\"" + lIID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n");
            return lRespServ;
        }

        // send a start menu request to channel 0 (service requests)
        ServiceRequest lReqServ = new ServiceRequest(pWorkstationID, new Integer(lIID).toString(),
                "StartMenu", pSessionID, "0", pTerminalID, "Extern");

        lRes = TCP.SendDataToChannel0(new ByteArray(lReqServ.getXMLData()).getValue());
        // Stays "Error" only when the StartMenu request could not be sent. A timeout or a channel
        // 0 response overwrites it.
        lOverallResult = "Error";
        
        if (lRes)
        {
            // Example with the defaults: 5 gives empty waits at 4, 3, 2 and 1, and then the loop
            // ends with lTimeOut at 0.
            lTimeOut = mTimeOutGetMenu;
            int lCounter = 0;

            // The loop ends only by running out of waits or by the break on a channel 0 response.
            // Error statuses and unknown device targets are logged, and the loop keeps waiting.
            while (--lTimeOut > 0)
            {
                ByteArray lBA = new ByteArray(TCP.WaitDataFromChannels());
                // An empty read uses up one wait. Any data resets the budget to mTimeOut, whatever
                // the status turns out to be.
                if (lBA.getLength() > 0)
                {
                    lTimeOut = mTimeOut;

                    // The status is read after the wait, so it describes the data just received.
                    // Only Channel1RequestReceived and Channel0ResponseReceived act on that data;
                    // the other statuses are only logged.
                    if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Idle)
                    {
                        mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    }
                    else
                    {
                        if (TCP.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady)
                        {
                            mEP.WriteEvent(EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                        }
                        else
                        {
                            if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent)
                            {
                                mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                            }
                            else
                            {
                                if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived)
                                {
                                    mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

                                    // Channel 1 carries the terminal's device requests. Every
                                    // branch below sends exactly one DeviceResponse back on
                                    // channel 1.
                                    DeviceRequest lReqDev = new DeviceRequest(lBA.getText());
                                    mEP.WriteEvent(EventType.Info, "RequestID = " + lReqDev.getRequestID(), true, 0);

                                    // Targets are matched as exact, case-sensitive strings.
                                    if (lReqDev.getOutDeviceTarget().equals("CashierDisplay"))
                                    {
                                        mEP.WriteEvent(EventType.Info, "Device request = CashierDisplay", true, 0);
                                        FlowManagerEventArgs lFMEAR;

                                        if (lReqDev.getCommand().equals("GetMenu"))
                                        {
                                            // The handler sees the raw request text before the
                                            // answer is built. Its getSuccess() decides Success or
                                            // Failure but not the input values sent.
                                            lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                            fireCashierDisplay(lFMEAR);
                                            // walk through the terminal menus towards the deactivation entry
                                            String lDRIT = "2";
                                            // These starting values are overwritten by every
                                            // branch below.
                                            String lDRID = null;
                                            String lDRIB = null;
                                            // GetMenu requests are answered by their position in
                                            // the flow. The first two get input text "2", the
                                            // third gets "1", the fourth gets "1" only if it
                                            // offers the deactivation entry, and any later one
                                            // gets no input. Only GetMenu moves lCounter, so
                                            // GetChar, GetConfirmation and output requests between
                                            // menus do not shift this sequence.
                                            if (lCounter == 0)
                                            {
                                                lCounter++;
                                                lDRIT = "2";
                                                lDRID = null;
                                                lDRIB = null;
                                            }
                                            else
                                            {
                                                if (lCounter == 1)
                                                {
                                                    lCounter++;
                                                    lDRIT = "2";
                                                    lDRID = null;
                                                    lDRIB = null;
                                                }
                                                else
                                                {
                                                    // Applies to the third menu onwards. It is cleared
                                                    // again below for menus after the fourth and in the
                                                    // abort case.
                                                    lDRIT = "1";
                                                    if (lCounter == 2)
                                                    {
                                                        lCounter++;
                                                        lDRID = null;
                                                        lDRIB = null;
                                                    }
                                                    else
                                                    {
                                                        if (lCounter == 3) // the menu must offer the deactivation entry
                                                        {
                                                            String lGM = lReqDev.getOutputXML();
                                                            // Each label is searched with a leading ">", so it
                                                            // matches only element text that begins with it.
                                                            // Case and spelling must match exactly, and one of
                                                            // the four languages must appear.
                                                            if (lGM.indexOf(">DESACTIVER TERM") != -1
                                                                    || lGM.indexOf(">TERM DEAKTIVIEREN") != -1
                                                                    || lGM.indexOf(">DISATTIVARE TERM") != -1
                                                                    || lGM.indexOf(">DEACTIVATE TERM") != -1  )
                                                            {
                                                                // Moving to 4 means every later GetMenu is answered
                                                                // with no input.
                                                                lCounter++;
                                                                lDRID = null;
                                                                lDRIB = null;
                                                            }
                                                            else
                                                            {
                                                                // no deactivation entry: abort, the terminal is already deactivated
                                                                lReqServ = new ServiceRequest(pWorkstationID, new Integer(lIID).toString(),
                                                                        "AbortRequest", pSessionID, "0",
                                                                        "Available", null);

                                                                // The send result is not checked. The loop goes on
                                                                // waiting for the channel 0 response, and the
                                                                // current GetMenu is still answered below, with no
                                                                // input. lCounter stays at 3, so another GetMenu
                                                                // would be checked again.
                                                                TCP.SendDataToChannel0(new ByteArray(lReqServ.getXMLData()).getValue());
                                                                lDRIT = null;
                                                                lDRID = null;
                                                                lDRIB = null;
                                                                // This result survives only if the terminal's final
                                                                // service response reports Success; see the check on
                                                                // the channel 0 response.
                                                                lOverallResult = "AlreadyDeactivated";
                                                            }
                                                        }
                                                        else
                                                        {
                                                            lDRIT = null;
                                                            lDRID = null;
                                                            lDRIB = null;
                                                        }
                                                    }
                                                }
                                            }
                                            
                                            DeviceResponse lRespDev;
                                            // Both answers carry the same input values. Only the
                                            // three result fields differ.
                                            if (lFMEAR.getSuccess())
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Success",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Success",
                                                        lReqDev.getInDeviceTarget(),
                                                        "Success",
                                                        lDRIT, lDRID, lDRIB);
                                            }
                                            else
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Failure",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Failure",
                                                        lReqDev.getInDeviceTarget(),
                                                        "Failure",
                                                        lDRIT, lDRID, lDRIB);
                                            }
                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                        }
                                        else
                                        {
                                            if (lReqDev.getCommand().equals("GetChar"))
                                            {
                                                lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                fireCashierDisplay(lFMEAR);
                                                String lDRIT = null;
                                                String lDRID = null;
                                                String lDRIB = null;
                                                
                                                // answer with the SHA-256 hex digest of the merchant password and the unpredictable number
                                                String lPWD = mMerchantPassword + lReqDev.getUnpredictableNumber();
                                                // Every Java platform is required to provide
                                                // SHA-256, so the declared NoSuchAlgorithmException
                                                // is not expected here.
                                                MessageDigest lMD = MessageDigest.getInstance("SHA-256");
                                                // The text is hashed as UTF-8 bytes. The terminal
                                                // must hash the same concatenation, password first,
                                                // to get a matching digest.
                                                lMD.update(lPWD.getBytes("UTF-8"));
                                                byte[] lDigest = lMD.digest();
                                                StringBuffer lSB = new StringBuffer();

                                                // Each of the 32 digest bytes becomes two lowercase
                                                // hex digits, giving 64 characters. Negative bytes
                                                // are formatted unsigned, for example 0x0a as "0a"
                                                // and -1 as "ff".
                                                for (int i = 0; i < lDigest.length; i++)
                                                    lSB.append(String.format("%02x", lDigest[i]));

                                                // The digest goes in the second input field. The
                                                // other two stay null.
                                                lDRID = lSB.toString();
                                                DeviceResponse lRespDev;
                                                
                                                // The digest is sent whether the handler reports
                                                // success or failure.
                                                if (lFMEAR.getSuccess())
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Success",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Success",
                                                            lReqDev.getInDeviceTarget(),
                                                            "Success",
                                                            lDRIT, lDRID, lDRIB);
                                                }
                                                else
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Failure",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Failure",
                                                            lReqDev.getInDeviceTarget(),
                                                            "Failure",
                                                            lDRIT, lDRID, lDRIB);
                                                }
                                                TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                            }
                                            else
                                            {
                                                if (lReqDev.getCommand().equals("GetConfirmation"))
                                                {
                                                    lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                    fireCashierDisplay(lFMEAR);
                                                    String lDRIT = null;
                                                    String lDRID = null;
                                                    // Always the text "true" or "false", taken from the
                                                    // boolean the handler left in the event arguments.
                                                    String lDRIB = new Boolean(lFMEAR.getDeviceResponseInBoolean()).toString();
                                                    DeviceResponse lRespDev;
                                                    
                                                    if (lFMEAR.getSuccess())
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Success",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Success",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Success",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    else
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Failure",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Failure",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Failure",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                }
                                                else
                                                {
                                                    // Any other cashier display command is passed to the
                                                    // handler and answered with no input values.
                                                    lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                    fireCashierDisplay(lFMEAR);
                                                    String lDRIT = null;
                                                    String lDRID = null;
                                                    String lDRIB = null;
                                                    DeviceResponse lRespDev;

                                                    if (lFMEAR.getSuccess())
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Success",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Success",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Success",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    else
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Failure",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Failure",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Failure",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // For this target and the output-only targets below, the
                                        // input device target and all three input values are sent
                                        // as null.
                                        if (lReqDev.getOutDeviceTarget().equals("CustomerDisplay"))
                                        {
                                            mEP.WriteEvent(EventType.Info, "Device request = CustomerDisplay", true, 0);
                                            FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                            fireCustomerDisplay(lFMEAR);
                                            DeviceResponse lRespDev;
                                            if (lFMEAR.getSuccess())
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Success",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Success",
                                                        null, null, null, null, null);
                                            }
                                            else
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Failure",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Failure",
                                                        null, null, null, null, null);
                                            }
                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                        }
                                        else
                                        {
                                            // Printer, JournalPrinter, E-Journal and DeliveryBox
                                            // follow the same pattern. Each has its own handler,
                                            // and only that handler's getSuccess() changes the
                                            // response.
                                            if (lReqDev.getOutDeviceTarget().equals("Printer"))
                                            {
                                                mEP.WriteEvent(EventType.Info, "Device request = Printer", true, 0);
                                                FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                firePrinter(lFMEAR);
                                                DeviceResponse lRespDev;
                                                if (lFMEAR.getSuccess())
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Success",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Success",
                                                            null, null, null, null, null);
                                                }
                                                else
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Failure",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Failure",
                                                            null, null, null, null, null);
                                                }
                                                TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                            }
                                            else
                                            {
                                                if (lReqDev.getOutDeviceTarget().equals("JournalPrinter"))
                                                {
                                                    mEP.WriteEvent(EventType.Info, "Device request = JournalPrinter", true, 0);
                                                    FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                    fireJournalPrinter(lFMEAR);
                                                    DeviceResponse lRespDev;
                                                    if (lFMEAR.getSuccess())
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Success",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Success",
                                                                null, null, null, null, null);
                                                    }
                                                    else
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Failure",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Failure",
                                                                null, null, null, null, null);
                                                    }
                                                    TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                }
                                                else
                                                {
                                                    if (lReqDev.getOutDeviceTarget().equals("E-Journal"))
                                                    {
                                                        mEP.WriteEvent(EventType.Info, "Device request = E-Journal", true, 0);
                                                        FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                        fireEJournal(lFMEAR);
                                                        DeviceResponse lRespDev;
                                                        if (lFMEAR.getSuccess())
                                                        {
                                                            lRespDev = new DeviceResponse(
                                                                    lReqDev.getWorkstationID(),
                                                                    lReqDev.getRequestID(),
                                                                    lReqDev.getRequestType(),
                                                                    "Success",
                                                                    lReqDev.getOutDeviceTarget(),
                                                                    "Success",
                                                                    null, null, null, null, null);
                                                        }
                                                        else
                                                        {
                                                            lRespDev = new DeviceResponse(
                                                                    lReqDev.getWorkstationID(),
                                                                    lReqDev.getRequestID(),
                                                                    lReqDev.getRequestType(),
                                                                    "Failure",
                                                                    lReqDev.getOutDeviceTarget(),
                                                                    "Failure",
                                                                    null, null, null, null, null);
                                                        }
                                                        TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                    }
                                                    else
                                                    {
                                                        if (lReqDev.getOutDeviceTarget().equals("DeliveryBox"))
                                                        {
                                                            mEP.WriteEvent(EventType.Info, "Device request = DeliveryBox", true, 0);
                                                            FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                            fireDeliveryBox(lFMEAR);
                                                            DeviceResponse lRespDev;
                                                            if (lFMEAR.getSuccess())
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Success",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Success",
                                                                        null, null, null, null, null);
                                                            }
                                                            else
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Failure",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Failure",
                                                                        null, null, null, null, null);
                                                            }
                                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                        }
                                                        else
                                                        {
                                                            // Unrecognised targets still get a response, like
                                                            // every device request. The response echoes the
                                                            // request's own output target.
                                                            mEP.WriteEvent(EventType.Info, "Device request = Unknown", true, 2);
                                                            FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                            fireUnknown(lFMEAR);
                                                            DeviceResponse lRespDev;
                                                            if (lFMEAR.getSuccess())
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Success",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Success",
                                                                        null, null, null, null, null);
                                                            }
                                                            else
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Failure",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Failure",
                                                                        null, null, null, null, null);
                                                            }
                                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Logged only. The response was already sent by the branch
                                    // that handled the device request.
                                    if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent)
                                    {
                                        mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                                    }
                                    else
                                    {
                                        // Channel 0 carries the terminal's answer to the StartMenu
                                        // request. Its arrival ends the flow.
                                        if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived)
                                        {
                                            mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                                            ServiceResponse lRespServ = new ServiceResponse(lBA.getText());
                                            // AlreadyDeactivated is kept only when the terminal's
                                            // response is Success. In every other case the
                                            // terminal's OverallResult replaces the local value.
                                            if (!lOverallResult.equals("AlreadyDeactivated") || !lRespServ.getOverallResult().equals("Success"))
                                            {
                                                lOverallResult = lRespServ.getOverallResult();
                                            }
                                            // lTimeOut was just reset to mTimeOut, so the timeout
                                            // check after the loop does not fire.
                                            break;
                                        }
                                        else
                                        {
                                            // Logged only. The loop continues until its waits run
                                            // out or a channel 0 response arrives.
                                            if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Error)
                                            {
                                                mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                                            }
                                            else
                                            {
                                                mEP.WriteEvent(EventType.Error, "Unknown error (OPIFlow)", true, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Logged on every pass, including empty waits, so the log shows the remaining
                // budget counting down.
                mEP.WriteEvent(EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }
            // Only a loop that ran out of waits leaves exactly 0. A break leaves mTimeOut, and a
            // failed send never enters the loop.
            if (lTimeOut == 0)
            {
                mEP.WriteEvent(EventType.Info, "Deactivation ended (v9) - Flow has timed out", true, 2);
                lOverallResult = "FlowTimedOut";
            }
        }
        
        // Closed before the response is built, on the send-failure, timeout and completed paths
        // alike.
        closeCommunicationChannel(TCP);
        mEP.WriteEvent(EventType.Info, "Deactivation ended (v9) - Result = " + lOverallResult, true, 2);
        // Only WorkstationID, RequestID, RequestType StartMenu and the computed OverallResult are
        // passed back. Any other content of the terminal's service response is not forwarded.
        ServiceResponse lRespServ = new ServiceResponse(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
                "<ServiceResponse WorkstationID=\"" + pWorkstationID + "\" RequestID=\"" + lIID + "\" RequestType=\"StartMenu\" OverallResult=\"" + lOverallResult +"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");
        return lRespServ;
    }
    
}
