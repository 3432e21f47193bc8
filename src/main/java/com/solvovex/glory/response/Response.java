/*
 * Base for the device's SOAP responses. It keeps the response object and parses its result
 * attribute once at construction; subclasses use that value to decide success and pick error
 * messages.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.utility.error.ErrorCoinAcceptor;

import org.ksoap2.serialization.SoapObject;

public class Response extends ErrorCoinAcceptor{
	
	protected SoapObject response;
	protected int result;
	protected boolean isSuccess;
	
	public Response(Context ctx, SoapObject response) {
		super(ctx);
		this.response = response;
		// The result attribute must be present and numeric; otherwise construction throws.
		result = Integer.valueOf((String) response.getAttribute("result"));
	}
	
	/**
	 * Définit les codes erreurs de la borne solvovex
	 */
	public int getResult(){
		// Codes 0, 1, 3, 9, 10, 11, 13 and 100 pass through, 17 is reported as 0, and anything
		// else becomes 99, so 12 gives 99. isSuccess uses the raw result, so 17 still counts as a
		// failure there.
		switch (result) {
		case 0:
			return 0;
			
		case 1:
			return 1;
			
		case 3:
			return 3;
			
		case 9:
			return 9;
			
		case 10:
			return 10;
			
		case 11:
			return 11;
			
		case 13:
			return 13;
			
		case 17:
			return 0;
			
		case 100:
			return 100;
			
		default:
			return 99;
		}
		
	}
	
	public boolean isSuccess() {
		isSuccess = result == 0;
		return isSuccess;
	}
	
	public String getString() {
		// The message comes from the raw result, not from the value getResult returns.
		return super.getString(result);
	}
}
