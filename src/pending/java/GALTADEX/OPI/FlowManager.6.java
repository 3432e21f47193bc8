package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceApplicationID;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;
import GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs OPI flows over the two channels of TCPCommunication. The service request goes out on
 * channel 0. Device requests that arrive on channel 1 are handed to the fire* handlers and
 * answered on channel 1. The flow ends when the service response comes back on channel 0.
 */
public class FlowManager {

    private EventPad mEP;
    private String mIPAddress;
    private int mIPPort0b;
    private int mIPPort1b;
	/**
	 * Required timeOut for the flow
	 */
	private int mTimeOut = 60;
    /**
     * Required timeOut to get the status
     */
    private int mTimeOutGetStatus = 5;

    //#region flexo
    /**
     * This method implements the Flexo script flow (workstation side)
     * @param workstationID
     * @param OPIVersion
     * @param command
	 * @param extension
	 * @param messageID
	 * @param extrasData
	 * @return
	 * @throws IOException 
     */
    public final ServiceResponse StartFlexoScriptFlow(String workstationID, String OPIVersion, String command, String extension, String messageID, String[] extrasData) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        // Flexo script flow. The result is always a ServiceResponse. Connection failure and
        // timeout are reported as synthesized OverallResult values (ConnectionError, FlowTimedOut)
        // rather than as exceptions.
        ServiceRequest theServiceRequest = null;
        // This placeholder is what reaches the ServiceResponse constructor at the end when the
        // send on channel 0 fails, because the wait loop is then skipped.
        String xmlServiceResponse = "Error";
        // The ID is drawn before the channels open, so the ConnectionError response below can
        // still carry it.
        int requestID = 0;
        // Create an instance of the TCPCommunication class ///////////////////
        TCPCommunication tcpcom = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        //END - // Create an instance of the TCPCommunication class //////////
        // ServiceID //////////////////////////////////////////////////////////
        requestID = GetNextRequestID();
        //END - // ServiceID //////////////////////////////////////////////////
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script started", true, 2);
        try {
            // Open the communication channels ////////////////////////////////
            tcpcom.InitializeChannels();
        } catch (Exception ex) {
            // Error opening the channels /////////////////////////////////////
            mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = ConnectionError", true, 2);
            // Synthesized reply for an unreachable terminal. ApplicationID and RequestType mirror
            // the request this flow would have sent.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                            "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + requestID + "\" ApplicationID=\"Flexo\" RequestType=\"OnlineAgent\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                            "</ServiceResponse>\r\n");
            //END - // Open the communication channels //////////////////////
        }


        // Create and send a service request //////////////////////////////////
        theServiceRequest = new ServiceRequest(workstationID, new Integer(requestID).toString(), ServiceApplicationID.Flexo.toString(), ServiceRequestType.OnlineAgent.toString(), OPIVersion, "0", command, null, extension, messageID, extrasData);


        // Try to send a request on the channel 0 /////////////////////////////
        boolean success = tcpcom.SendDataToChannel0(new ByteArray(theServiceRequest.getXMLData()).getValue());
        // Only a successful send starts the wait loop; a failed send goes straight to closing the
        // channels.
        if (success) {
            // Until the first data arrives, the shorter status timeout applies. With
            // mTimeOutGetStatus = 5 and the pre-decrement below, WaitDataFromChannels is called 4
            // times before the flow gives up.
            int lTimeOut = mTimeOutGetStatus;
            // Counts calls to WaitDataFromChannels, not a clock. The loop leaves with lTimeOut ==
            // 0 only by running out. A break leaves it at the value set on the last received
            // buffer.
            while (--lTimeOut > 0) {
                // Some data in one of the channel ////////////////////////////
                ByteArray incomingBuffer = new ByteArray(tcpcom.WaitDataFromChannels());
                // An empty buffer just uses up one count. Any non-empty buffer, even one that is
                // only logged, restarts the countdown.
                if (incomingBuffer.getLength() > 0) {
                    // Reset to the full flow timeout. With mTimeOut = 60, the loop allows 59 more
                    // empty waits after the last buffer received. This value must stay above zero,
                    // or a break taken right after it would look like a timeout below.
                    lTimeOut = mTimeOut;

                    // Status = Idle //////////////////////////////////////
                    if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Idle) {
                        // For Idle, ChannelsReady and Channel0RequestSent the buffer content is
                        // not used, only logged.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                        //END - // Status = Idle //////////////////////////////
                    }
                    // Status = ChannelsReady /////////////////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                        //END - // Status = ChannelsReady //////////////////////
                    }
                    // Status = Channel0RequestSent ///////////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                        //END - // Status = Channel0RequestSent ////////////////
                    }
                    // Status = Channel1RequestReceived ///////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived) {
                        // Here the buffer holds a device request coming from the terminal on
                        // channel 1.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        // Create a device request from channel 1 //////////
                        DeviceRequest theDeviceRequest = new DeviceRequest(incomingBuffer.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + theDeviceRequest.getRequestID(), true, 0);
                        //END - // Create a device request from channel 1 ///
                        // Device request = CashierDisplay /////////////////
                        if (theDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            // The handler reports back through fMEArgs. Whatever getSuccess()
                            // returns after the call decides between a Success and a Failure
                            // response.
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                // Only the cashier display response also echoes the in-device
                                // target and a third result. The other targets pass null for
                                // these.
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", theDeviceRequest.getInDeviceTarget(), "Success", null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", theDeviceRequest.getInDeviceTarget(), "Failure", null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = CashierDisplay /////////////

                        // Device request = CustomerDisplay ////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = CustomerDisplay //////////

                        // Device request = Printer ////////////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = Printer ///////////////////

                        // Device request = JournalPrinter /////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = JournalPrinter ///////////

                        // Device request = E-Journal ///////////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = E-Journal ////////////////

                        // Device request = DeliveryBox /////////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = DeliveryBox /////////////

                        // Device request = Unknown ////////////////////////
                        else {
                            // An unrecognised target is logged at the same level as the flow start
                            // and end. It still goes through fireUnknown and still gets a response
                            // on channel 1.
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = Unknown ///////////////////
                        //END - // Status = Channel1RequestReceived ///////////
                    } else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);

                    }
                    // Status = Channel0ResponseReceived //////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived) {
                        // This is the only status that ends the loop before the countdown runs
                        // out.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        // The response is parsed and serialized again, and the final
                        // ServiceResponse is built from that XML after the channels are closed.
                        xmlServiceResponse = new ServiceResponse(incomingBuffer.getText()).getXMLData();
                        // Leaves lTimeOut at mTimeOut, so the timeout branch below is skipped.
                        break;
                    }
                    // Status = Error /////////////////////////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Error) {
                        // An error status does not end the flow. The loop keeps waiting until the
                        // service response arrives or the countdown ends.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                // Logged on every pass, including passes with an empty buffer.
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }

            // lTimeOut == 0 ///////////////////////////////////////////////////
            if (lTimeOut == 0) {
                mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Flow has timed out", true, 2);
                // Close the communication channels ///////////////////////
                closeCommunicationChannel(tcpcom);
                /////END - // Close the communication channels //////////////
                // Create the service response /////////////////////////////
                mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = FlowTimedOut", true, 2);
                // Same shape as the ConnectionError reply, with OverallResult FlowTimedOut.
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + requestID + "\" ApplicationID=\"Flexo\" RequestType=\"OnlineAgent\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                "</ServiceResponse>\r\n");
                //END - // Create the service response //////////////////////
            }
            // END - // lTimeOut == 0 ////////////////////////////////////////
        }

        // Close the communication channels ////////////////////////////////
        closeCommunicationChannel(tcpcom);
        //END - // Close the communication channels ////////////////////////
        // Create the service response /////////////////////////////////////
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = " + xmlServiceResponse, true, 2);
        // Holds either the received service response or the "Error" placeholder after a failed
        // send.
        return new ServiceResponse(xmlServiceResponse);
        //END - // Create the service response ////////////////////////////
    }
    //#endregion

    //#region Activation
    public final ServiceResponse StartActivationFlow(String workstationID, LanguageCode languageCode, PrinterStatus printerStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
        // Enum overload. The values are passed on as their toString() names.
        return StartActivationFlow(workstationID, languageCode.toString(), printerStatus.toString());
    }

    /**
     * Activation with fallbacks. ActivateTerminal is tried first. Only a ValidationError leads to
     * a status query. A successful status query then decides whether to report Activated, to run
     * the V10 activation, or to report UnknownStatus. A status query that also returns
     * ValidationError falls back to the V09 activation. Any other result is returned unchanged.
     */
    public final ServiceResponse StartActivationFlow(String workstationID, String languageCode, String printerStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
        // Request activation from POS side ////////////////////////////////
        ServiceResponse theServiceResponse;
        theServiceResponse = StartServiceFlow(workstationID, ServiceRequestType.ActivateTerminal.toString(), languageCode, "0", printerStatus, "Extern");
        //END - // Request activation from POS side ////////////////////////

        // OverallResult = ValidationError -> Try the old way to activate ///
        if (ServiceResponseOverallResult.ValidationError.toString().equals(theServiceResponse.getOverallResult())) {
            // The status query tells whether activation is needed at all before the older
            // activation is tried.
            ServiceResponse servResponseGetStatus = StartGetStatusFlow(workstationID, languageCode, printerStatus);
            if (ServiceResponseOverallResult.Success.toString().equals(servResponseGetStatus.getOverallResult())) {
                // Logged only when the status query succeeded, not on the direct ActivateTerminal
                // path.
                mEP.WriteEvent(EventPad.EventType.Info, "Activation started", true, 2);
                // Terminal already activated ///////////////////////////////
                // Status = Idle ///////////////////////////////////
                if (servResponseGetStatus.getTerminalStatus().equals("Idle") && servResponseGetStatus.getTerminalSubStatus().equals("Ok")) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Activated", true, 2);
                    // Uses GetCurrentRequestID(), so the synthesized reply carries the ID that
                    // GetCurrentRequestID() returns rather than a newly drawn one.
                    theServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                    "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                    "</ServiceResponse>\r\n");
                }
                //END - // Status = Idle /////////////////////////////////
                // Status = Loggedout/Deactivated or Inoperable/DayClosed //////////
                else {
                    // Only these two status pairs lead to an activation attempt. Every other pair
                    // ends in UnknownStatus.
                    if ((servResponseGetStatus.getTerminalStatus().equals("Loggedout") && servResponseGetStatus.getTerminalSubStatus().equals("Deactivated")) || (servResponseGetStatus.getTerminalStatus().equals("Inoperable") && servResponseGetStatus.getTerminalSubStatus().equals("DayClosed"))) {
                        // After a successful V10 activation, the status is queried again to see
                        // whether the terminal actually reached Idle/Ok.
                        ServiceResponse newServResponse = StartActivationFlowV10(workstationID, languageCode, printerStatus);
                        if (ServiceResponseOverallResult.Success.toString().equals(newServResponse.getOverallResult())) {
                            newServResponse = StartGetStatusFlow(workstationID, languageCode, printerStatus);
                            if (ServiceResponseOverallResult.Success.toString().equals(newServResponse.getOverallResult())) {
                                // Status = Idle ///////////////////////////////
                                if (newServResponse.getTerminalStatus().equals("Idle") && newServResponse.getTerminalSubStatus().equals("Ok")) {
                                    // On Idle/Ok the status response itself is returned, not a
                                    // synthesized Activated reply as on the path above.
                                    return newServResponse;
                                }
                                //END - // Status = Idle ////////////////////////
                                // Status = Loggedout/Deactivated or Inoperable/DayClosed //////////
                                else {
                                    // The terminal is still logged out after the activation
                                    // attempt, so the result is reported as Deactivated.
                                    if (newServResponse.getTerminalStatus().equals("Loggedout") && newServResponse.getTerminalSubStatus().equals("Deactivated")) {
                                        mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Deactivated", true, 2);
                                        newServResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                        "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                        "</ServiceResponse>\r\n");
                                    } else {
                                        if (newServResponse.getTerminalStatus().equals("Inoperable") && newServResponse.getTerminalSubStatus().equals("DayClosed")) {
                                            mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = DayClosed", true, 2);
                                            newServResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                            "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                            "</ServiceResponse>\r\n");
                                        } else {
                                            mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
                                            newServResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                            "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                            "</ServiceResponse>\r\n");
                                        }
                                    }

                                }
                            }
                            // If the second status query did not succeed, its own response is
                            // returned as is.
                            return newServResponse;
                        }
                        // A failed V10 activation is returned unchanged, and no status query
                        // follows.
                        return newServResponse;

                    } else {
                        mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
                        theServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    }
                }
                //END - // Status = Loggedout/Deactivated or Inoperable/DayClosed //////////
                //END - // Terminal already activated ////////////////////////
            } else {
                // Both ActivateTerminal and the status query returned ValidationError, so the V09
                // activation is the last option tried.
                if (ServiceResponseOverallResult.ValidationError.toString().equals(servResponseGetStatus.getOverallResult())) {
                    return StartActivationFlowV09(workstationID, languageCode, printerStatus);
                } else {
                    // Any other status query failure is passed back to the caller unchanged.
                    return servResponseGetStatus;
                }
            }
        }
        //END - // OverallResult = ValidationError -> Try the old way to activate ///
        return theServiceResponse;
    }
    //#endregion
}
