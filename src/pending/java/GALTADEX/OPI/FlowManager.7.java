package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Drives an activation dialogue with a terminal over two TCP channels: the service request goes
 * out on channel 0, device requests come back on channel 1 and are answered there, and the flow
 * ends when the service response arrives on channel 0.
 */
public class FlowManager {
    private String mIPAddress;
    private int mIPPort0b;
    private int mIPPort1b;

    private EventPad mEP;

    /**
     * Counts passes through the wait loop, not a clock unit. It becomes the budget once the
     * terminal has sent any data.
     */
    private int mTimeOut = 60;
    /**
     * Budget before the first data arrives. Because the loop pre-decrements, 5 allows at most 4
     * empty waits.
     */
    private int mTimeOutGetMenu = 5;

    private String mMerchantPassword = "99999";

    /* Start flow: v09
    ---------------------------------*/
    private ServiceResponse StartActivationFlowV09(String pWorkstationID, String pTerminalID, String pOperatorID) throws NoSuchAlgorithmException, IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        TCPCommunication communication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        String overallResult = "Error";
        // The same ID goes into the outgoing StartMenu request and into the response this method
        // returns, on every path.
        int requestID = this.GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Activation started (v9)", true, 2);

        int counterMenu = 0;

        try {
            communication.InitializeChannels();
        } catch (Exception e) {
            mEP.WriteEvent(EventPad.EventType.Error, "Activation ended (v9) - Result = ConnectionError", true, 2);
            // Returns before closeCommunicationChannel is reached, so the result here is always
            // ConnectionError.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID
                    + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");

        }

        //Start flow
        ServiceRequest serviceRequest = new ServiceRequest(pWorkstationID, new Integer(requestID).toString(), "StartMenu", pTerminalID, "0", pOperatorID, "Extern");
        boolean communicationSuccess = communication.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());

        //Wait for communication
        int lTimeOut = mTimeOutGetMenu;
        // If the first send fails, the loop is skipped and the result stays "Error". The channel
        // is still closed below.
        if (communicationSuccess == true) {
            // Each pass is one WaitDataFromChannels call. Counting down from 5, the loop exits
            // with lTimeOut at exactly 0, which the check after the loop relies on. A start value
            // of 0 or less would leave lTimeOut negative, so a timeout would not be reported.
            while ((--lTimeOut) > 0) {
                ByteArray response = new ByteArray(communication.WaitDataFromChannels());
                if (response.getLength() > 0) {
                    //Reset the timeout
                    lTimeOut = mTimeOut;
                    if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        //Read request
                        DeviceRequest deviceRequest = new DeviceRequest(response.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);
                        //Process request
                        DeviceResponse deviceResponse = null;
                        // Every device request gets exactly one response on channel 1, including
                        // targets not listed here.
                        if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(e);

                            String selectButton = null;
                            String unpredictableNumber = null;
                            String deviceResponseInputBoolean = null;
                            // The menu steps are fixed by counterMenu: the first three GetMenu
                            // requests select 2, 2 and 1. The fourth checks for an activation
                            // entry, and later menus get no selection.
                            if (deviceRequest.getCommand().equals("GetMenu")) {
                                selectButton = "2";
                                if (counterMenu == 0) {
                                    counterMenu = counterMenu + 1;
                                    selectButton = "2";
                                } else if (counterMenu == 1) {
                                    counterMenu = counterMenu + 1;
                                    selectButton = "2";
                                } else if (counterMenu == 2) {
                                    counterMenu = counterMenu + 1;
                                    selectButton = "1";
                                } else if (counterMenu == 3) {
                                    selectButton = "1";
                                    // The ">" prefix matches the label only where it starts an
                                    // element's text. The five spellings are the labels accepted
                                    // as the activation entry.
                                    if ((deviceRequest.getOutputXML().indexOf(">ACTIVER TERMINAL") == -1) && (deviceRequest.getOutputXML().indexOf(">TERMINAL AKTIVIEREN") == -1)
                                            && (deviceRequest.getOutputXML().indexOf(">ATTIVARE TERMINALE") == -1) && (deviceRequest.getOutputXML().indexOf(">ATTIVARA TERMINALE") == -1)
                                            && (deviceRequest.getOutputXML().indexOf(">ACTIVATE TERMINAL") == -1)) {
                                        //No activation entry was found in the terminal menu
                                        overallResult = "AlreadyActivated";
                                        //Abort the menu
                                        serviceRequest = new ServiceRequest(pWorkstationID, new Integer(requestID).toString(), "AbortRequest", pTerminalID, "0", pOperatorID, null);
                                        communication.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());
                                        // counterMenu stays at 3 here, so any further GetMenu
                                        // repeats this check.
                                        selectButton = null;
                                    } else {
                                        // Advancing to 4 means later menus fall into the final
                                        // branch and get a null selection.
                                        counterMenu = counterMenu + 1;
                                    }
                                } else {
                                    selectButton = null;
                                }
                            } else if (deviceRequest.getCommand().equals("GetChar")) {
                                // The answer is SHA-256 over the merchant password followed by the
                                // terminal's unpredictable number, encoded as UTF-8.
                                String idEnc = mMerchantPassword + deviceRequest.getUnpredictableNumber();

                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                digest.update(idEnc.getBytes("UTF-8"));
                                byte[] hash = digest.digest();

                                StringBuffer hexString = new StringBuffer();
                                for (int i = 0; i < hash.length; i++) {
                                    // "%02x" on a Byte adds 256 to negative values, so -1 becomes
                                    // "ff". The 32 hash bytes always give 64 lowercase hex
                                    // characters.
                                    hexString.append(String.format("%02x", hash[i]));
                                }
                                String idEncHex = hexString.toString();
                                unpredictableNumber = idEncHex;
                            } else if (deviceRequest.getCommand().equals("GetConfirmation")) {
                                // Turns the listener's boolean into the text "true" or "false" for
                                // the response.
                                deviceResponseInputBoolean = new Boolean(e.getDeviceResponseInBoolean()).toString();
                            }

                            // The outcome comes from the success flag as the listener left it. The
                            // menu selection, hash and confirmation are sent with Failure too.
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success",
                                        deviceRequest.getInDeviceTarget(), "Success", selectButton, unpredictableNumber, deviceResponseInputBoolean);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure",
                                        deviceRequest.getInDeviceTarget(), "Failure", selectButton, unpredictableNumber, deviceResponseInputBoolean);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(e);
                            // Display, printer, journal and delivery targets return only the
                            // status fields, with no input values.
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        }

                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        ServiceResponse serviceResponse = new ServiceResponse(response.getText());
                        //Always prioritise "AlreadyActivated"
                        if (!overallResult.equals("AlreadyActivated") || !serviceResponse.getOverallResult().equals("Success")) {
                            overallResult = serviceResponse.getOverallResult();
                        }

                        // Leaving here keeps lTimeOut above 0, so the flow is not reported as
                        // timed out.
                        break;
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                        // An Error status does not end the loop. The flow continues until the
                        // budget runs out or a channel-0 response arrives.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut).toString()), true, 0);
            }
            // Only reached with 0 when the budget ran out. This replaces any earlier result,
            // including "AlreadyActivated".
            if (lTimeOut == 0) {
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended (v9) - Flow has timed out", true, 2);
                overallResult = "FlowTimedOut";
            }
        }

        //Close flow if not already closed
        closeCommunicationChannel(communication);

        mEP.WriteEvent(EventPad.EventType.Info, "Activation ended (v9) - Result = " + overallResult, true, 2);

        // Built locally rather than taken from the terminal, so the OverallResult attribute
        // carries the value chosen above.
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID
                + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + overallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");

    }

}
