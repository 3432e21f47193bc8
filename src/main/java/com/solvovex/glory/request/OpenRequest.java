/*
 * Builds the SOAP body for an open operation and then calls the base class envelope builder. Only
 * User varies, taken from the terminal name given to the constructor; Id, SeqNo, UserPwd and
 * DeviceName are fixed literals.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class OpenRequest extends Request{
	
	private static final String namespace = "http://www.glory.co.jp/bruebox.xsd";

	private final String terminalName;

	public OpenRequest(String controller, String terminalName, Handler mHandler) {
		super(controller, mHandler);
		SoapAction = "OpenOperation";
		MethodName = "OpenRequest";
		this.terminalName = terminalName;
	}
	
	@Override
	public String getSoapAction() {
		return SoapAction;
	}
	
	@Override
	public String getMethodName() {
		return MethodName;
	}
	
	@Override
	public void createSoapObject(String session) {
		request = new SoapObject("", "bru:" + MethodName); 
		request.addAttribute("xmlns:bru", namespace);
	
		request.addProperty(namespace, "Id", "0");
		request.addProperty(namespace, "SeqNo", "?");
		request.addProperty(namespace, "User", terminalName);
		request.addProperty(namespace, "UserPwd", "?");
		request.addProperty(namespace, "DeviceName", "?");
		
		// Called last, so the request holds every property before the envelope step.
		super.createSoapEnveloppe();
	}
	
}
