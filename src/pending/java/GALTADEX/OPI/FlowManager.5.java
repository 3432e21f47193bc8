package GALTADEX.OPI;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.FlexoScriptName;
import GALTADEX.OPI.Message.FlexoServiceName;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs one OPI exchange: sends a ServiceRequest on channel 0, answers each device request arriving
 * on channel 1 by raising a listener event, and returns the ServiceResponse read back on channel
 * 0.
 */
public class FlowManager {
	private EventPad mEP;

	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;

	/**
	 * Both limits count loop passes, i.e. calls to WaitDataFromChannels, not clock time.
	 * mTimeOutGetStatus applies until the first message arrives, and mTimeOut applies after every
	 * message.
	 */
	private int mTimeOut = 60;
	private int mTimeOutGetStatus = 5;

	public final ServiceResponse StartGetStatusFlow(String was_WorkstationID, String sApplicationSender, String sPOPID)
        throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {

        TCPCommunication channelCommunication;
        int lRequestID;
        String sServiceResponse;
        ServiceRequest klasseServiceRequest;

        channelCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        // The request ID is drawn before connecting, so a connection failure still uses one up and
        // reports it in the ConnectionError response.
        lRequestID = GetNextRequestID();

        mEP.WriteEvent(EventPad.EventType.Info, "Get status started", true, 2);

        try {
            channelCommunication.InitializeChannels();
        } catch (Exception ae) {
            mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = ConnectionError", true, 2);
            // Built locally because no controller answered. It carries the same WorkstationID and
            // RequestID the request would have used.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + was_WorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"GetStatus\" " + "OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
        }

        klasseServiceRequest = new ServiceRequest(was_WorkstationID, new Integer(lRequestID).toString(), "GetStatus", sApplicationSender, "0", sPOPID, "Extern");

        sServiceResponse = "Error";

        // Send ServiceRequest to controller
        if (channelCommunication.SendDataToChannel0((new ByteArray(klasseServiceRequest.getXMLData())).getValue())) {
            ByteArray aMessage;
            int lTimeOut = mTimeOutGetStatus; // maximum time for flow

            // Pre-decrement means a limit of 5 allows only 4 waits (at 4, 3, 2, 1). The loop then
            // ends with lTimeOut exactly 0.
            while ((--lTimeOut > 0)) {
                aMessage = new ByteArray(channelCommunication.WaitDataFromChannels());
                if (aMessage.getLength() > 0) {
                    // Any non-empty message, including a device request, restarts the budget. The
                    // flow stays alive as long as the controller keeps sending.
                    lTimeOut = mTimeOut; // reset time for flow

                    // The status is inspected only after data arrived. Empty waits only count
                    // down.
                    if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        DeviceRequest klasseDeviceRequest = new DeviceRequest(aMessage.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + klasseDeviceRequest.getRequestID(), true, 0);

                        if (klasseDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            // The args start with success false, so the response reports Failure
                            // unless the listener sets success during the fire call.
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(klasseFlowManagerEventArgs);
                            // Only the cashier display response also reports the input device
                            // target and result. The other targets pass null for those fields.
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", klasseDeviceRequest.getInDeviceTarget(), "Success", null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", klasseDeviceRequest.getInDeviceTarget(), "Failure", null, null, null);
                            // The response echoes the request's WorkstationID, RequestID and
                            // RequestType and goes back on channel 1. The loop then keeps waiting
                            // for the channel 0 response.
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else {
                            // unknown device targets are handed to the delivery box listener
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            FlowManagerEventArgs klasseUnknownEventArgs = klasseFlowManagerEventArgs;
                            fireDeliveryBox(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        }
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
                        sServiceResponse = (new ServiceResponse(aMessage.getText())).getXMLData();
                        // Leaving by break keeps lTimeOut above zero, so the timeout branch below
                        // is skipped.
                        break;
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                        // An Error status is only logged. The loop keeps waiting until a response
                        // arrives or the budget runs out.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }

                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }

            // Zero is reached only when the loop exhausted its budget without a channel 0
            // response.
            if (lTimeOut == 0) {
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Flow has timed out", true, 2);
                // Channels are closed before returning the timeout result, as on the normal path.
                closeCommunicationChannel(channelCommunication);
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = FlowTimedOut", true, 2);
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + was_WorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"GetStatus\" " + "OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
            }
        }

        // Also reached when sending on channel 0 failed. In that case the loop never ran and
        // sServiceResponse still holds "Error".
        closeCommunicationChannel(channelCommunication);
        mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sServiceResponse, true, 2);
        return new ServiceResponse(sServiceResponse);
    }

	public final ServiceResponse StartFlexoScriptFlow(String was_WorkstationID, LanguageCode led_LanguageCode, PrinterStatus eds_PrinterStatus, FlexoServiceName fsn_FlexoServiceName, FlexoScriptName fsn_FlexoScriptName, String[] led_Parameters)
        throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        // Each enum is turned into its string form, and the string overload does the work. A null
        // enum throws NullPointerException here, before any connection is opened. The parameter
        // array is passed on unchanged.
        return StartFlexoScriptFlow(was_WorkstationID, led_LanguageCode.toString(), eds_PrinterStatus.toString(), fsn_FlexoServiceName.toString(), fsn_FlexoScriptName.toString(), led_Parameters);
    }
}
