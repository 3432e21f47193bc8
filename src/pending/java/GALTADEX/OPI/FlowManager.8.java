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
     * Runs terminal service flows over two TCP channels. The service request goes out on channel
     * 0, the terminal's device requests arrive on channel 1 and are answered there, and the final
     * service response comes back on channel 0.
     */
    public class FlowManager {
        private EventPad mEP;                                             // Event pad
        private String mIPAddress;
        private int mIPPort0b;
        private int mIPPort1b;
        /**
         * Wait budget used once any message has arrived. It is counted in calls to
         * WaitDataFromChannels, not in clock units, so the real duration depends on how long each
         * call blocks.
         */
        private int mTimeOut = 60;
        /**
         * Wait budget used only before the first message of a flow arrives. It is counted in
         * WaitDataFromChannels calls, like mTimeOut.
         */
        private int mTimeOutGetMenu = 5;
        /**
         * Prefixed to the terminal's unpredictable number when answering GetChar, so changing it
         * changes every digest sent.
         */
        private String mMerchantPassword = "99999";
//--------------------------------------------------------------------------------------------------

        private ServiceResponse StartActivationFlowV10(String aWorkStationID, String aLanguageCode, String aPrinterStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException{
            String lText;
            // A new channel pair is built for each flow and logs to the same event pad as this
            // manager.
            TCPCommunication lTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
            ByteArray lLastMessageReceived;
            ByteArray lRequestData;
            DeviceResponse lDeviceResponse;
            int lRequestID;
            int lTimeOut = mTimeOutGetMenu;   // time out of (multiple) receive data
            // Stays "Error" if the first send fails, because the receive loop is then never
            // entered.
            String lResult = "Error";
            // Local, so every activation restarts the menu walk at the first GetMenu.
            int lStep = 0;
//--------------------------------------------------------------------------------------------------
            lRequestID = GetNextRequestID();
//--------------------------------------------------------------------------------------------------
            try {
                lTCPCommunication.InitializeChannels();
            } catch (Exception e) {
                // Returns before anything is sent; closeCommunicationChannel is not reached on
                // this path.
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = ConnectionError",true, 2);
                lText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                        "</ServiceResponse>\r\n";
                return new ServiceResponse(lText);
            }
//--------------------------------------------------------------------------------------------------
            ServiceRequest lServiceRequest = new ServiceRequest(aWorkStationID,
                    new Integer(lRequestID).toString(),
                    "StartMenu",
                    aLanguageCode,
                    "0",
                    aPrinterStatus,
                    "Extern");
            lRequestData = new ByteArray(lServiceRequest.getXMLData());
            if (lTCPCommunication.SendDataToChannel0(lRequestData.getValue())) {
                // Pre-decrement: starting at 5 allows at most 4 empty waits before the first
                // message (4, 3, 2, 1). A non-empty message raises the counter to 60, which allows
                // 59 more empty waits. The counter must start at 1 or more; at 0 it drops to -1,
                // the loop is skipped, and the check below never sees 0.
                while (--lTimeOut > 0) {
                    lLastMessageReceived = new ByteArray(lTCPCommunication.WaitDataFromChannels());
                    // An empty receive only uses up budget. Every non-empty message, whatever its
                    // status, restores the full mTimeOut.
                    if (lLastMessageReceived.getLength() > 0) {
                        lTimeOut = mTimeOut;
                        // Handling is chosen by the channel state after the wait, not by parsing
                        // the message. Only Channel1RequestReceived produces a reply, and only
                        // Channel0ResponseReceived ends the loop.
                        if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived",true, 0);
                            // The message is parsed as a device request only in this state.
                            DeviceRequest lDeviceRequest = new DeviceRequest(lLastMessageReceived.getText());
                            mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID(),true, 0);
                            // equals is called on the target, so a request with a null output
                            // target throws NullPointerException here.
                            if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay",true, 0);
                                String lDeviceResponseOutValue = null;
                                String lDeviceResponseInValue = null;
                                String lDeviceResponseInBoolean = null;
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                // Listeners run before the command is examined. The success flag
                                // and the confirmation boolean read below come from the same args
                                // object after they return.
                                fireCashierDisplay(lFlowManagerEventArgs);
                                // From the fifth GetMenu onward no step matches, so the input
                                // value is sent as null.
                                if (lDeviceRequest.getCommand().equals("GetMenu")) {
                                    // Walk through the terminal menu: option 2 twice, then option 1 twice
                                    if (lStep == 0) {
                                        lDeviceResponseInValue = "2";
                                        lStep++;
                                    } else if (lStep == 1) {
                                        lDeviceResponseInValue = "2";
                                        lStep++;
                                    } else if (lStep == 2) {
                                        lDeviceResponseInValue = "1";
                                        lStep++;
                                    } else if (lStep == 3) {
                                        lDeviceResponseInValue = "1";
                                        lStep++;
                                    }
                                } else if (lDeviceRequest.getCommand().equals("GetChar")) {
                                    // Answer with the SHA-256 hex digest of merchant password and unpredictable number
                                    String lHashString = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();
                                    // The digest is always 32 bytes, so the hex string is always
                                    // 64 lowercase characters.
                                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                                    // Password and unpredictable number are concatenated before
                                    // hashing and encoded as UTF-8. With password "99999" and
                                    // number "42", the hashed text is "9999942".
                                    md.update(lHashString.getBytes("UTF-8"));
                                    byte[] lDigest = md.digest();
                                    StringBuffer lHexString = new StringBuffer();
                                    for (int i = 0; i < lDigest.length; i++) {
                                        // For a negative byte, %x formats the unsigned value, so
                                        // -1 becomes "ff" and 10 becomes "0a". Without %02x,
                                        // single-digit bytes would lose their leading zero.
                                        lHexString.append(String.format("%02x", lDigest[i]));
                                    }
                                    lDeviceResponseOutValue = lHexString.toString();
                                } else if (lDeviceRequest.getCommand().equals("GetConfirmation")) {
                                    // Sent as "true" or "false", taken from whatever the listeners
                                    // left in the args.
                                    lDeviceResponseInBoolean = new Boolean(lFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
                                }
                                // Only the listener outcome decides Success or Failure. The same
                                // input and output values are sent in both cases, and all three
                                // result fields carry the same word.
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            lDeviceRequest.getInDeviceTarget(),
                                            "Success",
                                            lDeviceResponseInValue,
                                            lDeviceResponseOutValue,
                                            lDeviceResponseInBoolean);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            lDeviceRequest.getInDeviceTarget(),
                                            "Failure",
                                            lDeviceResponseInValue,
                                            lDeviceResponseOutValue,
                                            lDeviceResponseInBoolean);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                // The reply goes back on channel 1, where the request arrived; the
                                // loop then waits for the next message.
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireCustomerDisplay(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    // Output-only targets send no input target, input result or
                                    // values; those fields are all null.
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
                                } else {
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
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                firePrinter(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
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
                                } else {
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
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireJournalPrinter(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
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
                                } else {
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
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireEJournal(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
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
                                } else {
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
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireDeliveryBox(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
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
                                } else {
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
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else {
                                // A target not listed above is still answered, with Success or
                                // Failure left to the fireUnknown listeners.
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown",true, 2);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireUnknown(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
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
                                } else {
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
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            }
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived",true, 0);
                            // Only OverallResult is taken from the terminal's response; its other
                            // content is dropped when the reply is rebuilt below.
                            ServiceResponse lServiceResponse = new ServiceResponse(lLastMessageReceived.getText());
                            lResult = lServiceResponse.getOverallResult();
                            // Leaving here skips the decrement, so lTimeOut stays at mTimeOut and
                            // the timeout check below does not fire.
                            break;
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                            // An error state is only logged. The loop goes on until the budget
                            // runs out or a service response arrives.
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error",true, 2);
                        } else {
                            mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)",true, 2);
                        }
                    }
                    // Logged on every pass, including empty waits.
                    mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
                }
                // Only an exhausted counter lands on exactly 0. A break leaves it at mTimeOut, and
                // a failed send never enters the loop.
                if (lTimeOut == 0) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Flow has timed out", true, 2);
                    lResult = "FlowTimedOut";
                }
            }
            // Reached on every path past InitializeChannels: failed send, timeout or final service
            // response.
            closeCommunicationChannel(lTCPCommunication);
            mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = " + lResult, true, 2);
            // RequestType is StartMenu to match the request sent above; the only value carried
            // back is lResult.
            lText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + lResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n";
            return new ServiceResponse(lText);
        }                       // Activation flow V10
//--------------------------------------------------------------------------------------------------

        public final ServiceResponse StartDeactivationFlow(String aWorkStationID, LanguageCode aLanguageCode, PrinterStatus aPrinterStatus) throws IOException, InterruptedException,NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
            // The enum overload passes the constant names on; a null enum argument throws
            // NullPointerException here.
            return StartDeactivationFlow(aWorkStationID,aLanguageCode.toString(),aPrinterStatus.toString());
        }

        /**
         * Tries a direct DeactivateTerminal request first. Only a ValidationError result leads to
         * the status-driven fallback; any other result, including failures, is returned unchanged.
         */
        public final ServiceResponse StartDeactivationFlow(String aWorkStationID,String aLanguageCode,String aPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
            ServiceResponse lServiceResponse;
            lServiceResponse = StartServiceFlow(aWorkStationID,ServiceRequestType.DeactivateTerminal.toString(),aLanguageCode,"0",aPrinterStatus, "Extern");
            if (!ServiceResponseOverallResult.ValidationError.toString().equals(lServiceResponse.getOverallResult())) {
                return lServiceResponse;
            } else {
                // In the fallback the terminal status is read first and decides which path is
                // taken.
                lServiceResponse = StartGetStatusFlow(aWorkStationID,aLanguageCode,aPrinterStatus);
                if (ServiceResponseOverallResult.Success.toString().equals(lServiceResponse.getOverallResult())) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation started", true, 2);
                    // The menu-driven deactivation is started only from Idle/Ok.
                    if (lServiceResponse.getTerminalStatus().equals("Idle") && lServiceResponse.getTerminalSubStatus().equals("Ok")) {
                        lServiceResponse = StartDeactivationFlowV10(aWorkStationID,aLanguageCode,aPrinterStatus);
                        if (ServiceResponseOverallResult.Success.toString().equals(lServiceResponse.getOverallResult())) {
                            // The outcome is judged from a fresh status, not from the result of
                            // the V10 flow alone.
                            lServiceResponse = StartGetStatusFlow(aWorkStationID,aLanguageCode,aPrinterStatus);
                            if (ServiceResponseOverallResult.Success.toString().equals(lServiceResponse.getOverallResult())) {
                                if (lServiceResponse.getTerminalStatus().equals("Idle") && lServiceResponse.getTerminalSubStatus().equals("Ok")) {
                                    // Still Idle/Ok after the flow means the terminal did not
                                    // deactivate, so "Activated" is reported.
                                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = Activated", true, 2);
                                    return new ServiceResponse(
                                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                    "</ServiceResponse>\r\n");
                                } else if (lServiceResponse.getTerminalStatus().equals("Loggedout") && lServiceResponse.getTerminalSubStatus().equals("Deactivated")) {
                                    // Here the status response itself is returned, not a rebuilt
                                    // reply.
                                    return lServiceResponse;
                                } else if (lServiceResponse.getTerminalStatus().equals("Inoperable") && lServiceResponse.getTerminalSubStatus().equals("DayClosed")) {
                                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = DayClosed", true, 2);
                                    return new ServiceResponse(
                                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                    "</ServiceResponse>\r\n");
                                } else {
                                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = UnknownStatus", true, 2);
                                    // Assigned rather than returned; it leaves through the return
                                    // below.
                                    lServiceResponse = new ServiceResponse(
                                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                    "</ServiceResponse>\r\n");
                                }
                            }
                        }
                        // If the V10 flow or the second status request did not succeed, that
                        // response is returned as it came.
                        return lServiceResponse;
                    } else if (lServiceResponse.getTerminalStatus().equals("Loggedout") && lServiceResponse.getTerminalSubStatus().equals("Deactivated")) {
                        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = Deactivated", true, 2);
                        return new ServiceResponse(
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    } else if (lServiceResponse.getTerminalStatus().equals("Inoperable") && lServiceResponse.getTerminalSubStatus().equals("DayClosed")) {
                        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = DayClosed", true, 2);
                        return new ServiceResponse(
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = UnknownStatus", true, 2);
                        return new ServiceResponse(
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    }
                } else if (ServiceResponseOverallResult.ValidationError.toString().equals(lServiceResponse.getOverallResult())) {
                    // V09 is tried only when the status request itself gets a ValidationError.
                    lServiceResponse = StartDeactivationFlowV09(aWorkStationID,aLanguageCode,aPrinterStatus);
                }
                // Any other failed status request is returned unchanged.
                return lServiceResponse;
            }
        }                                       // Perform a deactivation flow
//--------------------------------------------------------------------------------------------------
    }
