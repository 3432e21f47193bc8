package GALTADEX.OPI;

import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceResponse;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs one service request at a time over two TCP channels: sends the request on channel 0,
 * answers each device request arriving on channel 1 through the matching fire* event, and ends
 * when the service response arrives on channel 0, on a connection error, or when the wait count
 * runs out.
 */
public class FlowManager {
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * Number of waits allowed after each received chunk of data. It is a count of loop passes, not
	 * a time unit. See the loop below.
	 */
	private int mTimeOut = 60;
	/**
	 * Number of waits allowed before any data arrives. With the pre-decrement in the loop, 10
	 * gives 9 waits.
	 */
	private int mTimeOutInitialDeviceRequest = 10;
	/**
	 * Set while a flow is running. A second call during that time gets an immediate Busy reply and
	 * never opens channels.
	 */
	private boolean mBusy = false;
	
//----------------------------------------------------------------------------------------------------
// Methode : StartServiceFlow
// Purpose : Start the service flow
//----------------------------------------------------------------------------------------------------
	public final ServiceResponse StartServiceFlow(String workstationID,
			                                      String requestType,
			                                      String requestParam1,
			                                      String requestParam2,
			                                      String requestParam3,
			                                      String requestParam4) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		DeviceRequest deviceRequest;
		DeviceResponse deviceResponse;
        
		boolean bOverAllResult;
        // Used only for the locally built replies (Busy, ConnectionError, FlowTimedOut). Each of
        // those paths appends once into the empty buffer.
        StringBuffer xmlStr = new StringBuffer();		
		FlowManagerEventArgs esArgs;
		boolean sent;
		// Stays "Error" when the send on channel 0 fails. It is replaced only by the XML of a
		// service response received on channel 0.
		String result = "Error";
		int timeOut2;
		
		// Created before the busy check, but its channels are opened only after that check passes.
		TCPCommunication tcpCommunication = new TCPCommunication(mIPAddress,
				                                                 mIPPort0b,
				                                                 mIPPort1b,
				                                                 mEP);
		// Taken before the busy check, so Busy and ConnectionError replies also carry a fresh
		// request ID.
		int requestID = GetNextRequestID();
		
		mEP.WriteEvent(EventPad.EventType.Info, "Service flow started", true, 2);
		
		// mBusy is not changed on this path, so the flow that is already running still owns it.
		if(mBusy)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = Busy", true, 2);
			result = "Busy";
			// Hand-built reply in the same layout as the ConnectionError and FlowTimedOut replies.
			// Only OverallResult differs.
			xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xmlStr.append("\r\n");
			xmlStr.append("<ServiceResponse ");
			xmlStr.append("WorkstationID=");
			xmlStr.append("\"");
			xmlStr.append(workstationID);
			xmlStr.append("\" ");
			xmlStr.append("RequestID");
			xmlStr.append("=");
			xmlStr.append("\""); 
			xmlStr.append(new Integer(requestID).toString());
			xmlStr.append("\" ");
			xmlStr.append("RequestType=");
			xmlStr.append("\"");
			xmlStr.append(requestType);
			xmlStr.append("\" ");
			xmlStr.append("OverallResult=");
			xmlStr.append("\"");
			xmlStr.append(result);
			xmlStr.append("\" ");
			xmlStr.append("xmlns=");
			xmlStr.append("\"");
			xmlStr.append("http://www.nrf-arts.org/IXRetail/namespace");
			xmlStr.append("\"");
			xmlStr.append(">");
			xmlStr.append("\r\n");
			xmlStr.append("</ServiceResponse>");
			xmlStr.append("\r\n");

			return new ServiceResponse(xmlStr.toString());
		}
		else
		{
			// Must be set before the channels are opened. Each return below clears it first.
			mBusy = true;
			//Open channel 0 and channel1
			try
			{
				// Any exception while opening is reported as ConnectionError rather than thrown to
				// the caller.
				tcpCommunication.InitializeChannels();
			}
			catch(Exception e)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = ConnectionError", true, 2);
				// Cleared before returning so the next call is not rejected as Busy.
				mBusy = false;
				result = "ConnectionError";
				xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				xmlStr.append("\r\n");
				xmlStr.append("<ServiceResponse ");
				xmlStr.append("WorkstationID=");
				xmlStr.append("\"");
				xmlStr.append(workstationID);
				xmlStr.append("\" ");
				xmlStr.append("RequestID");
				xmlStr.append("=");
				xmlStr.append("\""); 
				xmlStr.append(new Integer(requestID).toString());
				xmlStr.append("\" ");
				xmlStr.append("RequestType=");
				xmlStr.append("\"");
				xmlStr.append(requestType);
				xmlStr.append("\" ");
				xmlStr.append("OverallResult=");
				xmlStr.append("\"");
				xmlStr.append(result);
				xmlStr.append("\" ");
				xmlStr.append("xmlns=");
				xmlStr.append("\"");
				xmlStr.append("http://www.nrf-arts.org/IXRetail/namespace");
				xmlStr.append("\"");
				xmlStr.append(">");
				xmlStr.append("\r\n");
				xmlStr.append("</ServiceResponse>");
				xmlStr.append("\r\n");

				return new ServiceResponse(xmlStr.toString());
			}
				
			// Carries the same request ID that the locally built error replies use.
			ByteArray serviceRequest = new ByteArray((new ServiceRequest(workstationID,
						                                                 new Integer(requestID).toString(),
						                                                 requestType,
						                                                 requestParam1,
					                                                     requestParam2,
					                                                     requestParam3,
					                                                     requestParam4)).getXMLData());
	                                                                                           
			// When this returns false, the wait loop is skipped and result stays "Error".
			sent = tcpCommunication.SendDataToChannel0(serviceRequest.getValue());
			if(sent) //if you have succeeded in sending data to Channel 0
			{ 
				// Worked example: start at 10 and receive nothing. The body runs for 9, 8, ... 1,
				// then --timeOut2 yields 0 and the loop ends, so 0 means timed out.
				timeOut2 = mTimeOutInitialDeviceRequest;
			    // Pre-decrement: a start value of n allows n-1 waits.
			    while(--timeOut2 > 0)
				{	
					// The status checked below is read after this call, so it reflects what this
					// wait received.
					ByteArray PInfo = new ByteArray(tcpCommunication.WaitDataFromChannels());
					// A pass with no data only lowers the count.
					if (PInfo.getLength() > 0) //if data was received
					{ 
						// Any received data restarts the count at mTimeOut, including data that is
						// only logged. After that, up to 59 more empty waits are allowed.
						timeOut2 = mTimeOut;
						//if still in initial state 
						if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle )
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
						//if channels ready
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						// if service request was sent on channel 0
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
						//if device request was received from Channel 1
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
						{
							// Only this status and Channel0ResponseReceived act on the data. The
							// other statuses are just logged.
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
							//create object of the Devicerequest
							deviceRequest = new DeviceRequest(PInfo.getText());
							//write the request ID to the event log
							mEP.WriteEvent(EventPad.EventType.Info,  "RequestID = " + deviceRequest.getRequestID(), true, 0);

							// The target string selects the event. Every branch, including the
							// unknown-target one, answers on channel 1 with Success or Failure.
							if(deviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
							{
								//write event to event log that device is a cashier display
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = CashierDisplay", true, 0);
							    //Start callback(s)
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                                              null, null, 
                                                              deviceRequest, 
                                                              false, 
                                                              DeviceResponseInputType.None, 0, "", false);
								// The response below is built from esArgs as it stands after this
								// call returns.
								this.fireCashierDisplay(esArgs);
								

						        // Listeners report the outcome through esArgs. Success here
						        // becomes Success on every result field of the device response.
						        if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

						        // Only the cashier display reply includes the input device target
						        // and a third result. The other branches pass null for those.
						        if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                    deviceRequest.getRequestID(),
									                                    deviceRequest.getRequestType(),
									                                    "Success",
									                                    deviceRequest.getOutDeviceTarget(),
									                                    "Success",
									                                    deviceRequest.getInDeviceTarget(),
									                                    "Success",
									                                    null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
											                            deviceRequest.getRequestID(),
											                            deviceRequest.getRequestType(),
											                            "Failure",
											                            deviceRequest.getOutDeviceTarget(),
											                            "Failure",
											                            deviceRequest.getInDeviceTarget(),
											                            "Failure",
											                            null, null,null);

								// PInfo is reused for the outgoing response. The request text was
								// already handed to esArgs.
								PInfo = new ByteArray(deviceResponse.getXMLData());
							    //send response back on channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
							{
								//write event to event log that device is a customer display
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = CustomerDisplay", true, 0);
							    //Start callback(s)
							    esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								// The customer display reply carries only the output target
								// result.
								this.fireCustomerDisplay(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);
							    
								PInfo = new ByteArray(deviceResponse.getXMLData());
						    	//send response back on channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("Printer"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = Printer", true, 0);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								// Printer requests are handled the same way as customer display
								// requests, with firePrinter as the event.
								this.firePrinter(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
								//send response back on Channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = JournalPrinter", true, 0);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								this.fireJournalPrinter(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
								//send response back on Channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("E-Journal"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = E-Journal", true, 2);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								// The E-Journal branch logs at level 2, while the other named
								// targets log at level 0.
								this.fireEJournal(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
								//send response back on Channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = DeliveryBox", true, 0);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								this.fireDeliveryBox(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
                                //send response back on Channel 1                                
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else
							{
								//write event to event log that device is a unknown device
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = Unknown", true, 2);
							    //Start callback(s)
							    esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
				                                      null, null, 
				                                      deviceRequest, 
				                                      false, 
				                                      DeviceResponseInputType.None, 0, "", false);
								// An unrecognised target still gets a Success or Failure response
								// on channel 1, decided by the fireUnknown listeners.
								this.fireUnknown(esArgs);
								
						        if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);
								
								PInfo = new ByteArray(deviceResponse.getXMLData());
                                //send response back on channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
						}
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
							mEP.WriteEvent(EventPad.EventType.Info,  "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
						{
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
							// The received service response text becomes the flow result, and the
							// caller gets it back through the ServiceResponse at the end.
							ServiceResponse serviceResponse = new ServiceResponse(PInfo.getText());
							result = serviceResponse.getXMLData();
							// Leaving by break keeps timeOut2 above 0, so the timeout block below
							// is skipped.
							break;
						}
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
						else 
							mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
					
					// Logged on every pass, with or without data.
					mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(timeOut2).toString(), true, 0);
				}
				// Reached with 0 only when the count ran out. A break leaves a positive value.
				if (timeOut2 == 0)
				{
					mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Flow has timed out", true, 2);
					// Channels are closed before the FlowTimedOut reply is built and returned.
					closeCommunicationChannel(tcpCommunication);
					result = "FlowTimedOut";
					mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + result , true, 2);
					// Cleared before returning so later calls can start a flow.
					mBusy = false;
					xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					xmlStr.append("\r\n");
					xmlStr.append("<ServiceResponse ");
					xmlStr.append("WorkstationID=");
					xmlStr.append("\"");
					xmlStr.append(workstationID);
					xmlStr.append("\" ");
					xmlStr.append("RequestID");
					xmlStr.append("=");
					xmlStr.append("\""); 
					xmlStr.append(new Integer(requestID).toString());
					xmlStr.append("\" ");
					xmlStr.append("RequestType=");
					xmlStr.append("\"");
					xmlStr.append(requestType);
					xmlStr.append("\" ");
					xmlStr.append("OverallResult=");
					xmlStr.append("\"");
					xmlStr.append(result);
					xmlStr.append("\" ");
					xmlStr.append("xmlns=");
					xmlStr.append("\"");
					xmlStr.append("http://www.nrf-arts.org/IXRetail/namespace");
					xmlStr.append("\"");
					xmlStr.append(">");
					xmlStr.append("\r\n");
					xmlStr.append("</ServiceResponse>");
					xmlStr.append("\r\n");

					return new ServiceResponse(xmlStr.toString());
				}
				
			}
			//closed channel 0 and channel 1
			closeCommunicationChannel(tcpCommunication);

			//write corresponding statement to EventLog Writer
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + result  , true, 2);
			// Cleared after the channels are closed and the result is logged.
			mBusy = false;
		}

	    // result is either the XML of the received service response or the plain string "Error"
	    // when the send failed.
	    return new ServiceResponse(result);

    }
	
	/**
	 * Converts both enums with toString() and delegates to the overload that takes strings.
	 */
	public final ServiceResponse StartGetStatusFlow(String respID,
					                                LanguageCode guestLanguage,
					                                PrinterStatus paperStatus) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
		{
			return this.StartGetStatusFlow(respID, guestLanguage.toString(), paperStatus.toString());
		}
	
}
