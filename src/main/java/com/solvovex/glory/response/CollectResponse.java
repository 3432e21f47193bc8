/*
 * Parses a collect operation's SOAP response. When result is 0, the constructor reads each Cash
 * element of type 8 or 2 and records a piece count per denomination plus a money total. A failed
 * response leaves total at 0 and the map empty. isCollectDenominaitonFull reports result 12.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CollectResponse extends Response {
	
	private final String TAG = "CollectResponse";
	
	private float total;
	/**
	 * Keyed by currency code and integer face value; a repeated key keeps the last count put.
	 */
	private Map<DenominationGlory, Integer> listDenominationCollected = new HashMap<DenominationGlory, Integer>();
	
	public CollectResponse(Context ctx, SoapObject response) {
		super(ctx, response);
		total = 0;
		if(isSuccess())
			getDenominationsCollected();
	}
	
	public float getTotal(){
		return total;
	}
	
	public Map<DenominationGlory, Integer> getListDenominationCollected(){
		return listDenominationCollected;
	}
	
	public boolean isCollectDenominaitonFull(){
		return result == 12;
	}
	
	private Map<DenominationGlory, Integer> getDenominationsCollected(){
		for(int i = 0; i < response.getPropertyCount(); i ++){
			try{
				PropertyInfo info 		= response.getPropertyInfo(i);
				@SuppressWarnings("unused")
				String nameInfo 		= info.getName();
				
				if(info.getName().equals("Cash")){
					SoapObject cash 		= (SoapObject) info.getValue();
					String type 		= cash.getAttributeAsString("type");
					// total is reset at each matching Cash element, so after the loop it holds the
					// sum of the last one matched. The map keeps entries from all of them.
					if(type.equals("8") || type.equals("2")){
						total = 0;
						for(int j = 0; j < cash.getPropertyCount(); j ++){
							SoapObject denomination = (SoapObject) cash.getProperty(j);
							SoapPrimitive valuePiece = (SoapPrimitive) denomination.getProperty("Piece");
							Integer quantity = Integer.valueOf(new String(valuePiece.toString()));
							Integer fv = Integer.valueOf((String) denomination.getAttribute("fv"));
							// Face value is in hundredths: fv 50 with Piece 4 adds 200 / 100 =
							// 2.0.
							total += fv * quantity.intValue() / 100.f;
							
							DenominationGlory de = new DenominationGlory((String) denomination.getAttribute("cc"), fv.intValue());
							listDenominationCollected.put(de, quantity);
						}
					}
				}
				
			}
			catch (ClassCastException e){
				// A ClassCastException skips the rest of that property and keeps the entries
				// already added from it.
				e.printStackTrace();
			}
		}
		
		return listDenominationCollected;
	}
	
}
