package GALTADEX.OPI;

import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.Target;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Runs one OPI card service flow at a time over two TCP channels, using channel 0 for the request
 * and final response and channel 1 for device requests from the terminal. The mBusy flag turns
 * away a second flow while one is running.
 */
public class FlowManager {
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0a;
	private int mIPPort1a;
	/**
	 * Counted in passes of the wait loop in _StartCardServiceFlow, not in fixed time units. Its
	 * real length depends on how long WaitDataFromChannels blocks on each pass.
	 */
	private int mTimeOut = 60;									//Timeout after last data received
	/**
	 * Used only until the first data arrives. After that, every received message resets the
	 * countdown to mTimeOut.
	 */
	private int mTimeOutInitialDeviceRequest  = 10;	//Timeout This first datas
	/**
	 * Read only on passes where nothing was received. The abort request is then sent on channel 0
	 * with a fresh request ID.
	 */
	private boolean mAbortRequested = false;
	/**
	 * Set only after the abort request was actually sent. This limits it to one abort per flow,
	 * and a failed send is tried again on the next empty pass.
	 */
	private boolean mAbortProcessed = false;
	/**
	 * Set for the whole flow and cleared on every return path of _StartCardServiceFlow, including
	 * connection error, timeout and normal end.
	 */
	private boolean mBusy = false;
	
	public final ServiceResponse StartServiceFlow (	String workstationID,
													ServiceRequestType serviceRequestType,
													LanguageCode languageCode,
													int aNumber,
													PrinterStatus printerStatus,
													Target target) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException {
		// Converts each argument with toString(), so a null enum argument throws
		// NullPointerException here. For example, aNumber 5 is passed on as "5".
		return StartServiceFlow (workstationID,
								serviceRequestType.toString(),
								languageCode.toString(),
								new Integer(aNumber).toString(),
								printerStatus.toString(),
								target.toString()); 
	}
	
	/**
	 * Sends one card service request, then answers device requests from the terminal until the
	 * final response arrives, the countdown runs out or nothing could be sent. It never throws for
	 * busy, connection or timeout cases; these come back as a CardServiceResponse with
	 * OverallResult Busy, ConnectionError or FlowTimedOut.
	 */
	public final CardServiceResponse _StartCardServiceFlow (String workstationID,
											String cardServiceRequestType,
											String applicationSender,
											String languageCode,
											String javaPOSVersion,
											String javaCashContainerList,
											String javaChequeContainerList,
											String javaCouponContainerList,
											String javaInputDeposit,
											String javaInputManualBarcode,
											String javaInputManualPAN,
											String javaInputManualPANWithDateExp,
											String javaInputTouchScreen,
											String menuType,
											String defaultLanguage,
											String languageList,
											String printerReceiptWidth,
											String printerPixWidth,
											String printerScreenPixWidth,
											String printerGreyShades,
											String currency,
											String amount,
											String[] aTransactionNumber) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException { 
		// Create a new communication object with IP Address and Port used.
		TCPCommunication aTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0a, mIPPort1a, mEP);

		// Take the next request ID
		int lRequestID = GetNextRequestID();
		
		// All abort request were erased for this command
		ClearAbortFlags();
				
		// Write the start of the CardService flow in log
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow started", true, 2);


		// If the device is busy : exit
		if (this.mBusy)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = Busy", true, 2);
			// Built locally without opening any channel. It echoes the caller's amount and a fixed
			// LanguageCode "fr", and it does not change mBusy, so the running flow keeps its lock.
			return new CardServiceResponse (new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
								"<CardServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID  + "\" RequestType=\"" + cardServiceRequestType + "\" OverallResult=\"Busy\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">" + "\r\n" + 
								"  <Terminal>" + "\r\n" + 
								"  </Terminal>" + "\r\n" + 
								"  <Tender LanguageCode=\"fr\">" + "\r\n" + 
								"    <TotalAmount Currency=\"" + currency + "\">" + amount + "</TotalAmount>" + "\r\n" + 
								"  </Tender>" + "\r\n" + 
								"</CardServiceResponse>" + "\r\n"));
		}

		// lock the Busy flag
		mBusy = true;
		
		// try to initialize communication channels
		try
		{
			// Nothing is sent unless both channels could be set up. Any exception from setup is
			// turned into a ConnectionError response below.
			aTCPCommunication.InitializeChannels();
		}
		catch (Exception ex)
		{
			// There was an error while trying to init communication : exit with connection error response
			mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = ConnectionError", true, 2);
			
			// unlock busy flag
			mBusy = false;
			// mBusy was released just above, so the next call can start even though this one
			// failed.
			return new CardServiceResponse (new String ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<CardServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + cardServiceRequestType + "\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">" + "\r\n" + 
								"  <Terminal>" + "\r\n" + 
								"  </Terminal>" + "\r\n" + 
								"  <Tender LanguageCode=\"fr\">" + "\r\n" + 
								"    <TotalAmount Currency=\"" + currency + "\">" + amount + "</TotalAmount>" + "\r\n" + 
								"  </Tender>" + "\r\n" + 
								"</CardServiceResponse>" + "\r\n"));
		}

		// A card detection request is sent with a zero amount
		String lXmlAmount;
		// The request type is compared to the enum's text form, so cardServiceRequestType must
		// match that text exactly to count as a card detection.
		if (CardServiceRequestType.CardDetection.toString().equals(cardServiceRequestType)) 
		{
		   // This value also goes into the abort request, the timeout response and the DeliveryBox
		   // comparison. The busy and connection error responses still echo the caller's amount.
		   lXmlAmount="0.00";
		}
		else
		{ 
		   // Must parse as a double if a DeliveryBox request comes in, since Double.parseDouble
		   // throws NumberFormatException otherwise.
		   lXmlAmount=amount;
		}

		// Create the CardServiceRquest object with all parameters used
		CardServiceRequest aCardServiceRequest = new CardServiceRequest ( 	workstationID,
													new Integer(lRequestID).toString(),
													cardServiceRequestType, 
													applicationSender,
													languageCode,
													javaPOSVersion,
													javaCashContainerList,
													javaChequeContainerList,
													javaCouponContainerList,
													javaInputDeposit,
													javaInputManualBarcode,
													javaInputManualPAN,
													javaInputManualPANWithDateExp,
													javaInputTouchScreen,
													menuType,
													defaultLanguage,
													languageList,
													printerReceiptWidth,
													printerPixWidth,
													printerScreenPixWidth,
													printerGreyShades,
													currency,
													lXmlAmount,
													aTransactionNumber);
		
		// Send the request to TCPConnection object
		boolean lSuccess = aTCPCommunication.SendDataToChannel0(new ByteArray(aCardServiceRequest.getXMLData()).getValue());

		// initialize final resonse
		String finalResponse = "Error";
		// If the first send failed, the loop is skipped and the final response is built from the
		// text "Error".
		if (lSuccess)
		{

				// make use of lTimeOut to wait until the end of the flow
				int lTimeOut = this.mTimeOutInitialDeviceRequest;
				
				// Pre-decrement: starting at 10, at most 9 empty waits happen before the first
				// data. After a reset to 60, up to 59 more empty passes are allowed. The loop
				// leaves with lTimeOut equal to 0 only when the countdown ran out.
				while (--lTimeOut > 0)
				{
					// wait for device requests from the terminal
					ByteArray result = new ByteArray(aTCPCommunication.WaitDataFromChannels());
					// An empty result means nothing arrived during this wait. Only in that case is
					// a pending abort considered.
					if (result.getLength() > 0)
					{
						// reset lTiemOut
						lTimeOut = this.mTimeOut;
	
						// switch current communication Status
						if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
						{
							// the terminal sent a device request : determine which and inform related object

							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
							
							// Create a DeviceRequest object to get RequestID and device name
							DeviceRequest aDeviceRequest1 = new DeviceRequest(result.getText());
							// Every device request gets exactly one response on channel 1,
							// carrying the request's own WorkstationID, RequestID and RequestType.
							mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + aDeviceRequest1.getRequestID(), true, 0);
							// determine which devie was addressed in the request
							if (aDeviceRequest1.getOutDeviceTarget().equals("CashierDisplay"))
							{
								// the device addressed in the message was the CashierDisplay

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
								
								// Create a FlowManagerEventArgs object containing all request infos from the customer pad
								FlowManagerEventArgs aFlowManagerEventArgs1 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response content
								fireCashierDisplay (aFlowManagerEventArgs1);
								
								// Get response object generated
								DeviceResponse aDeviceResponse = getDeviceResponse(aDeviceRequest1, aFlowManagerEventArgs1);
								
								// Send the response
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("CustomerDisplay"))
							{
								// the device addressed was the CustomerDisplay 
								
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
								
								// The handler reports its outcome through these args. The response
								// below is built from getSuccess() after the handler returns.
								FlowManagerEventArgs aFlowManagerEventArgs2 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								
								fireCustomerDisplay (aFlowManagerEventArgs2);
								// create corresponding response
								DeviceResponse aDeviceResponse;
								// The handler's result is copied into both result fields of the
								// response as "Success" or "Failure".
								if (aFlowManagerEventArgs2.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send dataS
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("Printer"))
							{
								// if the device addressed wat the printer 

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
								
								FlowManagerEventArgs aFlowManagerEventArgs3 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								//load response content
								firePrinter (aFlowManagerEventArgs3);
								
								// create corresponding response
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs3.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("JournalPrinter"))
							{
								// if the addressed device wast the JournalPrinter

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
								
								FlowManagerEventArgs aFlowManagerEventArgs4 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response content
								fireJournalPrinter (aFlowManagerEventArgs4);
								
								// create corresponding response object
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs4.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send datas
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("E-Journal"))
							{
								// if the addressed device wast nthe E-Journal

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
								
								FlowManagerEventArgs aFlowManagerEventArgs5 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response object content
								fireEJournal (aFlowManagerEventArgs5);
								
								// create corresponding response object
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs5.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("DeliveryBox"))
							{
								// if the addressed device wast the DeliveryBox

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
								
								FlowManagerEventArgs aFlowManagerEventArgs7 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response content
								fireDeliveryBox (aFlowManagerEventArgs7);
								
								// create corresponding response object
								DeviceResponse aDeviceResponse;
								// Busy is checked first, so a busy DeliveryBox is reported as Busy
								// whatever success or amount it reports.
								if(aFlowManagerEventArgs7.getBusy())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Busy",
											aDeviceRequest1.getOutDeviceTarget(),
											"Busy",
											null, null, null, null, null);
								}
								else if (aFlowManagerEventArgs7.getSuccess() && aFlowManagerEventArgs7.getDeliveredAmount_double() >= Double.parseDouble(lXmlAmount))
								{
									// Full delivery means the delivered amount is at least the
									// requested amount. For a card detection the requested amount
									// is 0.00, so any success counts as full.
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null, null, null);
								}
								else if (aFlowManagerEventArgs7.getSuccess() && aFlowManagerEventArgs7.getDeliveredAmount_double() < Double.parseDouble(lXmlAmount))
								{
									// partial delivery : report the delivered amount
									aDeviceResponse = new DeviceResponse (aDeviceRequest1.getWorkstationID(),
										aDeviceRequest1.getRequestID(),
										aDeviceRequest1.getRequestType(),
										"Success",
										aDeviceRequest1.getOutDeviceTarget(),
										"Success",
										currency, 
										String.valueOf(aFlowManagerEventArgs7.getDeliveredAmount()), null, null, null, null, null);
								}
								else
								{
									// Reached when the handler did not report success.
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null, null, null);
								}
								
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else
							{
								// if the addressed device is unknown, it is logged and the unknown handler is informed
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
								// An unknown target is still answered, so the terminal always gets
								// a response to its request.
								FlowManagerEventArgs aFlowManagerEventArgs6 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								
								fireUnknown (aFlowManagerEventArgs6);
								
								// create response
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs6.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);								
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
						{
							// Ending normal received : stop the entire OPIFlow
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);

							// Both the final response and the response to an abort arrive on
							// channel 0, so the request type tells them apart.
							CardServiceResponse aCardServiceResponse = new CardServiceResponse(result.getText());
							
							// Only the response to the original request ends the loop. The
							// response to an abort is logged, and waiting goes on for the final
							// response.
							if (!aCardServiceResponse.getRequestType().equals("AbortRequest"))
							{
								// response to the original request received
								mEP.WriteEvent(EventPad.EventType.Info, "Final Response Recieved", true, 0);

								// call finalresponse
								finalResponse = aCardServiceResponse.getXMLData();
								
								// end the OPIFlow
								break;
							}
							else
							{
								// The loop continues here, and mAbortProcessed stays set so no
								// second abort is sent.
								mEP.WriteEvent(EventPad.EventType.Info, "Abort Response Recieved", true, 0);
							}
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
						{
							// an error occured during communication : log it
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
						}
						else
						{
							// an error occured due to corruption of TCPCommunication
							mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
						}
					}
					else if (mAbortRequested && !this.mAbortProcessed)
					{
						// check inner flags and send abort request

						// create abort request
						CardServiceRequest aCardServiceRequest2 = new CardServiceRequest ( 	workstationID,
																	String.valueOf(GetNextRequestID()),
																	CardServiceRequestType.AbortRequest.toString(),
																	applicationSender,
																	languageCode,
																	javaPOSVersion,
																	javaCashContainerList,
																	javaChequeContainerList,
																	javaCouponContainerList,
																	javaInputDeposit,
																	javaInputManualBarcode,
																	javaInputManualPAN,
																	javaInputManualPANWithDateExp,
																	javaInputTouchScreen,
																	menuType,
																	defaultLanguage,
																	languageList,
																	printerReceiptWidth,
																	printerPixWidth,
																	printerScreenPixWidth,
																	printerGreyShades,
																	currency,
																	lXmlAmount,
																	aTransactionNumber);
						// send abort trough communications object
						if (aTCPCommunication.SendDataToChannel0(new ByteArray(aCardServiceRequest2.getXMLData()).getValue()))
						{
							// save processed flag
							this.mAbortProcessed = true;
							// The abort request uses the same parameters and amount as the
							// original request, with a new request ID and the type AbortRequest.
							mEP.WriteEvent(EventPad.EventType.Info, "Abort request send", true, 0);
						}
					}
					// Logged on every pass, so the log shows the remaining countdown of each wait.
					mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
				}

				//If nothing recieved after lTimeOut : Flow has timed out
				if (lTimeOut == 0)
				{
					// Only reached when the countdown ran out. A break on the final response
					// leaves lTimeOut above 0.
					mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Flow has timed out", true, 2);

					// close communications channels
					closeCommunicationChannel(aTCPCommunication);

					// unlock busy flag
					this.mBusy = false;
					
					// return timed out response
					return new CardServiceResponse ( new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
										"<CardServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + cardServiceRequestType + "\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">" + "\r\n" + 
										"  <Terminal>" + "\r\n" + 
										"  </Terminal>" + "\r\n" + 
										"  <Tender LanguageCode=\"fr\">" + "\r\n" + 
										"    <TotalAmount Currency=\"" + currency + "\">" + lXmlAmount + "</TotalAmount>" + "\r\n" + 
										"  </Tender>" + "\r\n" + 
										"</CardServiceResponse>" + "\r\n"));
				}
		}
		// Reached after the final response or after a failed first send. The channels are closed
		// in both cases.
		closeCommunicationChannel(aTCPCommunication);
		// Print end message to log
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + finalResponse, true, 2);
		// Close communication
		mEP.WriteEvent(EventPad.EventType.Info, "Close connection", true, 2);
		// unlock the busy flag
		mBusy = false;
		
		// pause 
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow wait - 1.5 sec", true, 2);
		// mBusy is already cleared at this point, so the pause only delays the return to the
		// caller and does not hold the lock.
		Thread.sleep(1500);

		// The final response is handed back as it arrived on channel 0, or as "Error" if the first
		// send failed.
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow left", true, 2);
		// Return the final response to the caller 
		return new CardServiceResponse (finalResponse);
	}

}
