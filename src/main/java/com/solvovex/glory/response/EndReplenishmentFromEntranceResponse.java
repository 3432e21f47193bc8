/*
 * Extracts the pieces inserted during a replenishment from entrance. The constructor finds the
 * first top-level Cash element of type 1 and maps each of its denominations, built from currency
 * code and face value, to its Piece count. If no such element exists, the map stays empty.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class EndReplenishmentFromEntranceResponse extends Response{

	private Map<DenominationGlory, Integer> pieceInserted;
	
	public EndReplenishmentFromEntranceResponse(Context ctx, SoapObject response) {
		super(ctx, response);
		// Created before initialize runs and never reassigned, so getPieceInserted never returns
		// null.
		pieceInserted = new HashMap<DenominationGlory, Integer>();
		initialize();
	}
	
	public Map<DenominationGlory, Integer> getPieceInserted(){
		return pieceInserted;
	}
	
	private void initialize(){
		for(int i = 0; i < this.response.getPropertyCount(); i ++){
			try{
				PropertyInfo info 	= this.response.getPropertyInfo(i);
				@SuppressWarnings("unused")
				String nameInfo 		= info.getName();
				
				if(info.getName().equals("Cash")){
					SoapObject cash 	= (SoapObject) info.getValue();
					String type 		= cash.getAttributeAsString("type");
					if(type.equals("1")){
						for(int j = 0; j < cash.getPropertyCount(); j ++){
							SoapObject denomination = (SoapObject) cash.getProperty(j);
							
							SoapPrimitive valuePiece = (SoapPrimitive) denomination.getProperty("Piece");
							Integer quantity = Integer.valueOf(new String(valuePiece.toString()));
							
							String value = (String) denomination.getAttribute("fv");
							String devise = (String) denomination.getAttribute("cc");
							
							// Unlike CollectResponse, the fv string is parsed as a float and
							// passed to DenominationGlory in that form.
							DenominationGlory de = new DenominationGlory(devise, Float.valueOf(value).floatValue());
							pieceInserted.put(de, quantity);
						}
						// Stops at the first Cash element of type 1; later Cash elements are not
						// read.
						break;
					}
				}
			}
			catch (ClassCastException e){
				// A ClassCastException skips only the current property, and the scan continues.
				e.printStackTrace();
			}
		}
	}
}
