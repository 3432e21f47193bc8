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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs OPI flows with the terminal over two TCP channels. Channel 0 carries the service request
 * and its final response. Channel 1 carries the device requests from the terminal and the device
 * responses sent back.
 */
public class FlowManager {

    //Event pad used for logging
    private EventPad mEP;

    //IP address of the terminal
    private String mIPAddress;

    //Port number for communication channel 0
    private int mIPPort0b;

    //Port number for communication channel 1
    private int mIPPort1b;

    //Time out counter used once data has been received
    private int mTimeOut = 60;

    //Initial time out counter of the get menu flow
    private int mTimeOutGetMenu = 5;

    //Merchant password
    private String mMerchantPassword = "99999";


            //<editor-fold desc="FlowFinalBalance">
            /// <summary>
            /// Starts the final balance flow
            /// </summary>
            /// <returns>Service response of the flow</returns>
    public final ServiceResponse StartFinalBalanceFlow(String WorkstationID, String RequestID, String LoyaltyIDCode) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
    {
        ServiceResponse oServiceResponse, oServiceResponse2;

        //Start Service flow
        oServiceResponse = StartServiceFlow(WorkstationID, ServiceRequestType.TransmitTrx.toString(), RequestID, "0", LoyaltyIDCode, "Extern");

        // The final balance goes on only when the TransmitTrx service request comes back as
        // ValidationError. Any other overall result, including Success, is returned to the caller
        // unchanged.
        if(!ServiceResponseOverallResult.ValidationError.toString().equals(oServiceResponse.getOverallResult()))
        {
            return oServiceResponse;
        }

        //Get terminal status
        oServiceResponse = StartGetStatusFlow(WorkstationID, RequestID, LoyaltyIDCode);

        // From here on the terminal state is judged by the status pair (TerminalStatus,
        // TerminalSubStatus). Only exact, case-sensitive matches of both values are recognised.
        if(ServiceResponseOverallResult.Success.toString().equals(oServiceResponse.getOverallResult()))
        {

            mEP.WriteEvent(EventPad.EventType.Info, "Final balance started", true, 2);

            if (oServiceResponse.getTerminalStatus().equals("Idle") && oServiceResponse.getTerminalSubStatus().equals("Ok"))
            {
                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = Activated", true, 2);
                // The built responses use the current request ID and RequestType StartMenu,
                // whatever request started the flow.
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                        "StartMenu" + "\"" + " OverallResult=\"" + "Activated" + "\"" +
                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
            }
            else
            {

                // A logged-out, deactivated terminal gets the V10 flow, and then the status is
                // read again to learn the result.
                if (oServiceResponse.getTerminalStatus().equals("Loggedout") && oServiceResponse.getTerminalSubStatus().equals("Deactivated"))
                {
                    //Start V10 flow
                    oServiceResponse2 = StartFinalBalanceFlowV10(WorkstationID, RequestID, LoyaltyIDCode);

                    // If the V10 flow does not succeed, its own response goes back to the caller
                    // through the return after this block.
                    if (ServiceResponseOverallResult.Success.toString().equals(oServiceResponse2.getOverallResult()))
                    {
                        //Get terminal status
                        oServiceResponse2 = StartGetStatusFlow(WorkstationID, RequestID, LoyaltyIDCode);

                        // If this second status request fails, its response is returned as is.
                        if (ServiceResponseOverallResult.Success.toString().equals(oServiceResponse2.getOverallResult()))
                        {
                            if (oServiceResponse2.getTerminalStatus().equals("Idle") && oServiceResponse2.getTerminalSubStatus().equals("Ok"))
                            {
                                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = Activated", true, 2);
                                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                                        "StartMenu" + "\"" + " OverallResult=\"" + "Activated" + "\"" +
                                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                            }
                            else if (oServiceResponse2.getTerminalStatus().equals("Loggedout") && oServiceResponse2.getTerminalSubStatus().equals("Deactivated"))
                            {
                                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = Deactivated", true, 2);
                                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                                        "StartMenu" + "\"" + " OverallResult=\"" + "Deactivated" + "\"" +
                                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                            }
                            else if (oServiceResponse2.getTerminalStatus().equals("Inoperable") && oServiceResponse2.getTerminalSubStatus().equals("DayClosed"))
                            {
                                // After the V10 flow, DayClosed returns the status response
                                // itself, with no event logged. In the first status check,
                                // DayClosed is instead reported as a built response with
                                // OverallResult DayClosed.
                                return oServiceResponse2;
                            }
                            else
                            {
                                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = UnknownStatus", true, 2);
                                // No return here. The built UnknownStatus response is returned by
                                // the statement after this block.
                                oServiceResponse2 = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                                        "StartMenu" + "\"" + " OverallResult=\"" + "UnknownStatus" + "\"" +
                                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                            }
                        }

                    }

                    // This returns either the V10 failure, the failed status response, or the
                    // UnknownStatus response built above.
                    return oServiceResponse2;
                }
                else if (oServiceResponse.getTerminalStatus().equals("Inoperable") && oServiceResponse.getTerminalSubStatus().equals("DayClosed"))
                {
                    mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = DayClosed", true, 2);
                    return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                            WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                            "StartMenu" + "\"" + " OverallResult=\"" + "DayClosed" + "\"" +
                            " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                }
                else
                {

                    mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = UnknownStatus", true, 2);
                    return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                            WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                            "StartMenu" + "\"" + " OverallResult=\"" + "UnknownStatus" + "\"" +
                            " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                }
            }
        }
        else if(ServiceResponseOverallResult.ValidationError.toString().equals(oServiceResponse.getOverallResult()))
        {
            //V9 Flow
            return StartFinalBalanceFlowV09(WorkstationID, RequestID, LoyaltyIDCode);
        }
        else
        {
            // A status request that ends neither in Success nor in ValidationError is passed back
            // unchanged.
            return oServiceResponse;
        }
    }
    //</editor-fold>

        //<editor-fold desc="FlowFinalBalanceV09">
            /// <summary>
            /// Starts the final balance flow (V9)
            /// </summary>
            /// <returns>Service response carrying the overall result of the flow</returns>
    private final ServiceResponse StartFinalBalanceFlowV09(String WorkstationID, String RequestID, String LoyaltyIDCode) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
    {

        //Timeout counter
        int ltimeOut = mTimeOutGetMenu;
        int iRecurseCounter = 0;
        // This stays "Error" when the StartMenu request cannot be sent, because the wait loop is
        // then skipped.
        String sOverallResult = "Error";

        //Create communication
        TCPCommunication oCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);

        // The request ID is taken before the channels are opened, so the ConnectionError response
        // carries the same ID.
        int riq = GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Final balance started (v9)", true, 2);

        try
        {

            //Initialize channels
            oCommunication.InitializeChannels();

        }
        catch (Exception e)
        {
            // When initialisation fails the method returns at once, and closeCommunicationChannel
            // is not called.
            mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = ConnectionError", true, 2);
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                    WorkstationID + "\" RequestID=\"" + riq + "\" RequestType=\"" +
                    "StartMenu" + "\"" + " OverallResult=\"" + "ConnectionError" + "\"" +
                    " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
        }

        //Start menu (channel 0)
        ServiceRequest oServiceRequest = new ServiceRequest(WorkstationID, (new Integer(riq)).toString(), "StartMenu", RequestID, "0", LoyaltyIDCode, "Extern");
        // The new request ID becomes the StartMenu request's own ID. The caller's RequestID is
        // passed on as a separate argument.
        byte[] StartMenuCommand = new ByteArray(oServiceRequest.getXMLData()).getValue();

        // Waiting starts only after the StartMenu request has gone out on channel 0.
        if (oCommunication.SendDataToChannel0(StartMenuCommand))
        {
            // Pre-decrement means the first wait gets at most mTimeOutGetMenu - 1 tries; with 5,
            // that is 4 empty waits (5 goes to 4, 3, 2, 1, then 0 ends the loop). Each empty
            // WaitDataFromChannels call uses up one count.
            while (--ltimeOut > 0)
            {

                //Wait for an event from channel 0 or 1
                ByteArray FlowData = new ByteArray(oCommunication.WaitDataFromChannels());

                // An empty wait only uses up one count of the timeout.
                if (FlowData.getLength() > 0)
                {
                    // Any non-empty data resets the counter to mTimeOut, so each message from the
                    // terminal allows up to 59 more empty waits.
                    ltimeOut = mTimeOut;
                    DeviceRequest oDeviceRequest;
                    DeviceResponse oDeviceResponse;
                    FlowManagerEventArgs oFlowManagerEventArgs;

                    //<editor-fold desc="Evaluating data">
                    if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);

                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

                        //Convert into an device request
                        oDeviceRequest = new DeviceRequest(FlowData.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + oDeviceRequest.getRequestID(), true, 0);

                        // Matching is on the output device target only. Each branch raises its own
                        // event and then always sends a device response on channel 1.
                        if (oDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(oFlowManagerEventArgs);

                            //Fill response based on received device request
                            String DeviceResponseInputType = null;
                            String DeviceResponseInputData = null;
                            String DeviceResponseInputBoolean = null;

                            if (oDeviceRequest.getCommand().equals("GetMenu"))
                            {
                                // The first three GetMenu requests are answered with input type
                                // "2" and the fourth with "3". Any later GetMenu gets a null input
                                // type. The counter spans the whole flow, not a single menu.
                                if (iRecurseCounter == 0) DeviceResponseInputType = "2"; else if (iRecurseCounter == 1) DeviceResponseInputType = "2"; else if (iRecurseCounter == 2) DeviceResponseInputType = "2"; else if (iRecurseCounter == 3) DeviceResponseInputType = "3"; else DeviceResponseInputType = null;
                                iRecurseCounter++;
                            }
                            else if (oDeviceRequest.getCommand().equals("GetChar"))
                            {

                                //Create SHA-256 digest of the merchant password and the unpredictable number
                                String sDigest = mMerchantPassword + oDeviceRequest.getUnpredictableNumber();
                                byte[] bytesOfMessage = sDigest.getBytes("UTF-8");
                                MessageDigest md = MessageDigest.getInstance("SHA-256");
                                md.update(bytesOfMessage);

                                byte byteData[] = md.digest();

                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < byteData.length; i++)
                                {
                                    // %02x on a byte prints two unsigned hex digits, so a byte of
                                    // -1 becomes "ff" and 10 becomes "0a". The two-digit padding
                                    // keeps the hex string at a fixed length.
                                    sb.append(String.format("%02x", byteData[i]));
                                }
                                DeviceResponseInputData = sb.toString();
                            }
                            else if (oDeviceRequest.getCommand().equals("GetConfirmation"))
                            {
                                // The boolean is read after fireCashierDisplay returns. A handler
                                // must set it during the event for the terminal to receive the
                                // confirmation answer.
                                DeviceResponseInputBoolean = new Boolean(oFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
                            }

                            // The handler's success flag sets all three result fields to Success
                            // or Failure together. Input type, data and boolean are sent in both
                            // cases.
                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", oDeviceRequest.getInDeviceTarget(),
                                        "Success", DeviceResponseInputType, DeviceResponseInputData, DeviceResponseInputBoolean);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", oDeviceRequest.getInDeviceTarget(),
                                        "Failure", DeviceResponseInputType, DeviceResponseInputData, DeviceResponseInputBoolean);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());

                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                // Targets other than the cashier display are answered with their
                                // output result only. The input target and input fields are left
                                // null.
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("Printer"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else
                        {
                            // An unknown output target is still answered, and the fireUnknown
                            // handler's success flag picks the result.
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }

                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
                    {
                        // The channel 0 service response ends the flow. Its OverallResult becomes
                        // the result of this method.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        //Convert into an service response
                        ServiceResponse oServiceResponse = new ServiceResponse(FlowData.getText());
                        sOverallResult = oServiceResponse.getOverallResult();
                        break;
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
                    {
                        // An Error status is only logged. The loop keeps waiting until a channel 0
                        // response arrives or the counter runs out.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    }
                    else
                    {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                    //</editor-fold>

                }

                // This logs the remaining count on every pass, including the empty ones.
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(ltimeOut)).toString(), true, 0);
            }

            // The counter is zero only when the waits ran out. The break on a channel 0 response
            // always comes after the reset to mTimeOut, so it leaves the counter above zero.
            if (ltimeOut == 0)
            {
                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Flow has timed out", true, 2);
                sOverallResult = "FlowTimedOut";
            }
        }

        // Reached on timeout, after a channel 0 response, and when the StartMenu send fails.
        closeCommunicationChannel(oCommunication);

        mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = " + sOverallResult, true, 2);

        //Return result
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                WorkstationID + "\" RequestID=\"" + riq + "\" RequestType=\"" +
                "StartMenu" + "\"" + " OverallResult=\"" + sOverallResult + "\"" +
                " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");

    }
    //</editor-fold>

}
