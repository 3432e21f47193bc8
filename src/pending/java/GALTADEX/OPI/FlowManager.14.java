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
 * Runs service flows over two TCP channels. The service request and its response use channel 0.
 * Device requests arriving on channel 1 are passed to the fire* handlers, and each one is answered
 * on channel 1.
 */
public class FlowManager
{
	private EventPad mEP;
	private String mIPAddress;
	private int mIPPort0b;
	private int mIPPort1b;
	/**
	 * This is the wait budget after data has arrived, counted in loop passes.
	 */
	private int mTimeOut = 60;
	/**
	 * This is the smaller wait budget used before the first data arrives after the StartMenu
	 * request.
	 */
	private int mTimeOutGetMenu = 5;

	private String mMerchantPassword = "99999";
	
	/**
	 * Tries RestartTerminal first. If that ends in a ValidationError, it drives a StartMenu
	 * session and answers the terminal's menu, character and confirmation requests. The result is
	 * FlowTimedOut, Error, ConnectionError or the terminal's OverallResult.
	 */
	public final ServiceResponse StartRestartTerminalFlow(String sWorkStationID, String sLoyaltyCardData, String sOperator) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		ServiceResponse sr = StartServiceFlow(sWorkStationID, ServiceRequestType.RestartTerminal.toString(), sLoyaltyCardData, "0", sOperator, "Extern");
		// Only a ValidationError from the RestartTerminal request goes on to the StartMenu
		// exchange below. Any other result from that first request is returned to the caller
		// unchanged.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(sr.getOverallResult())) 
		{
			return sr;
		}
		// A new connection is made for each flow, using the two configured ports in this order.
		TCPCommunication communication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// One request ID is taken per flow. The same ID is used in the StartMenu request and in
		// either locally built ServiceResponse, so the caller always sees the ID that was sent.
		int RequestID = GetNextRequestID();
		boolean bRet;
		mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal started", true, 2);
		try 
		{
			communication.InitializeChannels();
		}
		catch (Exception ex)
		{
	        mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = ConnectionError", true, 2);

			// When the channels cannot be opened, nothing is sent to the terminal. A
			// ConnectionError response is built locally with the same envelope as the normal
			// result.
			String xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
							 "<ServiceResponse WorkstationID=\"" + sWorkStationID + "\" RequestID=\"" + RequestID + 
							 "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
							 "</ServiceResponse>\r\n";
			return new ServiceResponse(xmlData);
		}

		ServiceRequest menuRequest = new ServiceRequest(
									sWorkStationID, 
									new Integer(RequestID).toString(), 
									"StartMenu",
									sLoyaltyCardData,
									"0",
									sOperator,
									"Extern");

		ByteArray toBeSent = new ByteArray(menuRequest.getXMLData());
		bRet = communication.SendDataToChannel0(toBeSent.getValue());
		
		String Result = "Error";
		int lTimeOut = mTimeOutGetMenu;
		int DisplayClientUpdates = 0;

		// If the StartMenu request could not be sent, the loop is skipped and Result stays
		// "Error". The channels are still closed below.
		if (bRet == true)
		{
			// The wait budget is counted in passes through this loop, not in time units. Starting
			// from mTimeOutGetMenu = 5, the pre-decrement gives 4, 3, 2 and 1, so there are four
			// empty waits before the loop ends at 0.
			while ((--lTimeOut) > 0)
			{
				final ByteArray toReceive = new ByteArray(communication.WaitDataFromChannels());
	
				if (toReceive.getLength() > 0)
				{
					// Any data at all refills the budget to mTimeOut. The next check takes it to
					// 59, so after the last data there are 59 more empty waits before the flow
					// gives up.
					lTimeOut = mTimeOut ;
					if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else
					{
						if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
						{
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						}
						else
						{
							if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
							{
								mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
							}
							else
							{
								if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
								{
									mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						
									// A device request is parsed only in the
									// Channel1RequestReceived state. In every other state the
									// received text is either just logged or, on channel 0, read
									// as the final service response.
									final DeviceRequest deviceRequest = new DeviceRequest(toReceive.getText());
						
									mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);
									
									Boolean Success;
						
									// Targets are matched with case-sensitive string equality. A
									// target that matches none of these still gets a reply, built
									// through fireUnknown.
									if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
									{
										mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
								    
										DeviceResponseInputType deviceResponseInputType = DeviceResponseInputType.None;
								
										final FlowManagerEventArgs args =
												new FlowManagerEventArgs(
														FlowManager.this,
														toReceive.getText(),
														null,
														null,
														deviceRequest,
														false,
                                                        deviceResponseInputType,
                                                        0,
                                                        "",
                                                        false);

										fireCashierDisplay(args);

										//Check if there is response
										Success = args.getSuccess();

										String Menu = null;
										
										String Char = null;
										
										String Confirmation = null;
										
										// Only GetMenu, GetChar and GetConfirmation fill an input
										// value. Any other command is answered with Menu, Char and
										// Confirmation all null.
										if (deviceRequest.getCommand().equals("GetMenu"))
										{
											// Successive menu requests are answered with a fixed sequence of selections
											if(DisplayClientUpdates == 0)
											{
												Menu = "2";
												DisplayClientUpdates++;
											}
											else if (DisplayClientUpdates == 1)
											{
												Menu = "2";
												DisplayClientUpdates++;
											}
											else if (DisplayClientUpdates == 2)
											{
												Menu = "1";
												DisplayClientUpdates++;
											}
											else if (DisplayClientUpdates == 3)
											{
												Menu = "6";
												DisplayClientUpdates++;
											}
										}										
										else
												if (deviceRequest.getCommand().equals("GetChar"))
												{
													// The digest input is the merchant password followed
													// directly by the terminal's unpredictable number.
													// It is hashed once with SHA-256 and no key, so it
													// is not an HMAC despite the name.
													String hmac_SHA_256 = mMerchantPassword + deviceRequest.getUnpredictableNumber();
													MessageDigest digest = MessageDigest.getInstance("SHA-256");
								
													digest.update(hmac_SHA_256.getBytes("UTF-8"));
													byte[] hash = digest.digest();
									
													StringBuffer hexString = new StringBuffer();			
													for(int i=0; i<hash.length; i++) 
													{
														// Formatter treats a negative byte as unsigned here,
														// so -1 becomes "ff". The 32-byte digest therefore
														// always gives 64 lowercase hex characters.
														hexString.append(String.format("%02x", hash[i]));
													}
									
													Char = hexString.toString();	
												}							
												else
														{
															if (deviceRequest.getCommand().equals("GetConfirmation"))
															{
																// The handler's boolean answer goes back as the text
																// "true" or "false".
																Boolean Conf = args.getDeviceResponseInBoolean();
																Confirmation = Conf.toString();
															}
														}
										
										// Only the CashierDisplay reply carries the input target,
										// input result and input values. The other targets below
										// answer with output fields only.
										DeviceResponse deviceResponse;
										if (Success == true)
										{
											deviceResponse = new DeviceResponse(
																	deviceRequest.getWorkstationID(),
																	deviceRequest.getRequestID(),
																	deviceRequest.getRequestType(),
																	"Success",
																	deviceRequest.getOutDeviceTarget(),
																	"Success",
																	deviceRequest.getInDeviceTarget(),
																	"Success",
																	Menu,
																	Char,
																	Confirmation
																	);
										}
										else
										{
											deviceResponse = new DeviceResponse(
																	deviceRequest.getWorkstationID(),
																	deviceRequest.getRequestID(),
																	deviceRequest.getRequestType(),
																	"Failure",
																	deviceRequest.getOutDeviceTarget(),
																	"Failure",
																	deviceRequest.getInDeviceTarget(),
																	"Failure",
																	Menu,
																	Char,
																	Confirmation															
																	);
										}
										communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
									}
									else
									{
										if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
										{
											mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
									    
											final FlowManagerEventArgs args =
													new FlowManagerEventArgs(
															FlowManager.this,
															toReceive.getText(),
															null,
															null,
															deviceRequest,
															false,
				                                            DeviceResponseInputType.None,
				                                            0,
				                                            "",
				                                            false);

											fireCustomerDisplay(args);
								
											//Check if there is response
											Success = args.getSuccess();
											
											DeviceResponse deviceResponse;
											if (Success == true)
											{
												deviceResponse = new DeviceResponse(
																		deviceRequest.getWorkstationID(),
																		deviceRequest.getRequestID(),
																		deviceRequest.getRequestType(),
																		"Success",
																		deviceRequest.getOutDeviceTarget(),
																		"Success",
																		null,
																		null,
																		null,
																		null,
																		null
																		);
											}
											else
											{
												deviceResponse = new DeviceResponse(
																		deviceRequest.getWorkstationID(),
																		deviceRequest.getRequestID(),
																		deviceRequest.getRequestType(),
																		"Failure",
																		deviceRequest.getOutDeviceTarget(),
																		"Failure",
																		null,
																		null,
																		null,
																		null,
																		null
																		);
											}

											communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
										}
										else
										{
												if (deviceRequest.getOutDeviceTarget().equals("Printer"))
												{
													mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
									    
													final FlowManagerEventArgs args =
															new FlowManagerEventArgs(
																	FlowManager.this,
																	toReceive.getText(),
																	null,
																	null,
																	deviceRequest,
																	false,
						                                            DeviceResponseInputType.None,
						                                            0,
						                                            "",
						                                            false);

													firePrinter(args);
										
													//Check if there is response
													Success = args.getSuccess();	
													
													DeviceResponse deviceResponse;
													if (Success == true)
													{
														deviceResponse = new DeviceResponse(
																				deviceRequest.getWorkstationID(),
																				deviceRequest.getRequestID(),
																				deviceRequest.getRequestType(),
																				"Success",
																				deviceRequest.getOutDeviceTarget(),
																				"Success",
																				null,
																				null,
																				null,
																				null,
																				null
																				);
													}
													else
													{
														deviceResponse = new DeviceResponse(
																				deviceRequest.getWorkstationID(),
																				deviceRequest.getRequestID(),
																				deviceRequest.getRequestType(),
																				"Failure",
																				deviceRequest.getOutDeviceTarget(),
																				"Failure",
																				null,
																				null,
																				null,
																				null,
																				null
																				);
													}
			
													communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
												}
												else
												{
													if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
													{
														mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

														final FlowManagerEventArgs args =
																new FlowManagerEventArgs(
																		FlowManager.this,
																		toReceive.getText(),
																		null,
																		null,
																		deviceRequest,
																		false,
							                                            DeviceResponseInputType.None,
							                                            0,
							                                            "",
							                                            false);

														fireJournalPrinter(args);
											
														//Check if there is response
														Success = args.getSuccess();	
														
														DeviceResponse deviceResponse;
														if (Success == true)
														{
															deviceResponse = new DeviceResponse(
																					deviceRequest.getWorkstationID(),
																					deviceRequest.getRequestID(),
																					deviceRequest.getRequestType(),
																					"Success",
																					deviceRequest.getOutDeviceTarget(),
																					"Success",
																					null,
																					null,
																					null,
																					null,
																					null
																					);
														}
														else
														{
															deviceResponse = new DeviceResponse(
																					deviceRequest.getWorkstationID(),
																					deviceRequest.getRequestID(),
																					deviceRequest.getRequestType(),
																					"Failure",
																					deviceRequest.getOutDeviceTarget(),
																					"Failure",
																					null,
																					null,
																					null,
																					null,
																					null
																					);
														}
				
														communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
													}
													else
													{
														if (deviceRequest.getOutDeviceTarget().equals("E-Journal"))
														{
															mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

															final FlowManagerEventArgs args =
																	new FlowManagerEventArgs(
																			FlowManager.this,
																			toReceive.getText(),
																			null,
																			null,
																			deviceRequest,
																			false,
								                                            DeviceResponseInputType.None,
								                                            0,
								                                            "",
								                                            false);

															fireEJournal(args);
									
															//Check if there is response
															Success = args.getSuccess();	

															DeviceResponse deviceResponse;
															if (Success == true)
															{
																deviceResponse = new DeviceResponse(
																						deviceRequest.getWorkstationID(),
																						deviceRequest.getRequestID(),
																						deviceRequest.getRequestType(),
																						"Success",
																						deviceRequest.getOutDeviceTarget(),
																						"Success",
																						null,
																						null,
																						null,
																						null,
																						null
																						);
															}
															else
															{
																deviceResponse = new DeviceResponse(
																						deviceRequest.getWorkstationID(),
																						deviceRequest.getRequestID(),
																						deviceRequest.getRequestType(),
																						"Failure",
																						deviceRequest.getOutDeviceTarget(),
																						"Failure",
																						null,
																						null,
																						null,
																						null,
																						null
																						);
															}
				
															communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
														}
														else
														{
															if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
															{
																mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

																final FlowManagerEventArgs args =
																		new FlowManagerEventArgs(
																				FlowManager.this,
																				toReceive.getText(),
																				null,
																				null,
																				deviceRequest,
																				false,
									                                            DeviceResponseInputType.None,
									                                            0,
									                                            "",
									                                            false);

																fireDeliveryBox(args);
										
																//Check if there is response
																Success = args.getSuccess();	
												
																DeviceResponse deviceResponse;
																if (Success == true)
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Success",
																							deviceRequest.getOutDeviceTarget(),
																							"Success",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}
																else
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Failure",
																							deviceRequest.getOutDeviceTarget(),
																							"Failure",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}
				
																communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
															}
															else
															{
																mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

																final FlowManagerEventArgs args =
																		new FlowManagerEventArgs(
																				FlowManager.this,
																				toReceive.getText(),
																				null,
																				null,
																				deviceRequest,
																				false,
									                                            DeviceResponseInputType.None,
									                                            0,
									                                            "",
									                                            false);

																fireUnknown(args);
									
																//Check if there is response
																Success = args.getSuccess();
																
																DeviceResponse deviceResponse;
																if (Success == true)
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Success",
																							deviceRequest.getOutDeviceTarget(),
																							"Success",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}
																else
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Failure",
																							deviceRequest.getOutDeviceTarget(),
																							"Failure",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}
	
																communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
															}
														}
													}
												}							
										}
									}
								}
								else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
								{
									mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
								}
								else 
								{	
									if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
									{
										mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
	
										// The terminal's answer to StartMenu ends the flow, and
										// its OverallResult becomes the result returned to the
										// caller.
										final ServiceResponse serviceResponse = new ServiceResponse(toReceive.getText());
										Result = serviceResponse.getOverallResult();
										break;
									}
									else
										if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
										{
											// An Error status is only logged. The loop keeps
											// waiting until a channel 0 response arrives or the
											// budget runs out.
											mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
										}
										else
										{
											mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
										}
								}						
							}
						}
					}
				}	
				// The remaining budget is logged on every pass, including passes where nothing was
				// received.
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
			}			

			// Only running out of budget leaves lTimeOut at exactly 0. The break on a channel 0
			// response leaves it above 0, so that result is never replaced by FlowTimedOut.
			if (lTimeOut == 0)
			{
		        mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Flow has timed out", true, 2);
		        
				Result = "FlowTimedOut";
			}			
		}
		// The channels are closed after the loop on every path that opened them, whether the
		// result is success, timeout or send failure.
		closeCommunicationChannel(communication);

        mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = " + Result, true, 2);

		// The caller gets a freshly built StartMenu ServiceResponse that carries only the overall
		// result. Any other content of the terminal's own response is not passed on.
		String xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				 		"<ServiceResponse WorkstationID=\"" + sWorkStationID + "\" RequestID=\"" + RequestID + 
				 		"\" RequestType=\"StartMenu\" OverallResult=\"" + Result + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
				 		"</ServiceResponse>\r\n";
		return new ServiceResponse(xmlData);
	}

	/**
	 * Passes the enum values on in their string form to the String overload.
	 */
	public final ServiceResponse StartContactTMSFlow(String sWorkStationID, LanguageCode languageCode, PrinterStatus printerStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		return StartContactTMSFlow(sWorkStationID, languageCode.toString(), printerStatus.toString());
	}
	
}
