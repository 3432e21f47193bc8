/*
 * Parses a change operation's SOAP response into two amounts. The constructor walks every
 * top-level Cash element and sums Piece times face value. Elements of type 1 give
 * totalCoinInserted and those of type 2 give totalOverPm.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;

import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ChangeResponse extends Response {
	
	@SuppressWarnings("unused")
	private final String TAG = "ChangeResponse";
	
	private float totalCoinInserted;
	private float totalOverPm;
	private List<DenominationGlory> coinInserted;
	private List<DenominationGlory> overPm;
	private boolean isCase10 = false;
	
	public ChangeResponse(Context ctx, SoapObject response) {
		super(ctx, response);
		getPayment();
	}
	
	@Override
	public boolean isSuccess() {
		isSuccess = result == 0;
		return isSuccess;
	}
	
	/**
	 * Recomputes the flag from result on each call and stores it in isCase10.
	 */
	public boolean getIsCase10(){
		isCase10 = result == 10;
		return isCase10;
	}
	
	public float getTotalCoinInserted() {
		return totalCoinInserted;
	}
	
	public float getTotalOverPm() {
		return totalOverPm;
	}
	
	/**
	 * A property that is not a SoapObject, or any ClassCastException in the nested parsing, is
	 * printed and skipped, and the loop goes on. A later Cash element of the same type overwrites
	 * the earlier total.
	 */
	private void getPayment(){
		for(int i = 0; i < response.getPropertyCount(); i ++){
			try{
				PropertyInfo info 		= response.getPropertyInfo(i);
				@SuppressWarnings("unused")
				String nameInfo 		= info.getName();
				
				if(info.getName().equals("Cash")){
					SoapObject cash 		= (SoapObject) info.getValue();
					String type 		= cash.getAttributeAsString("type");
					float amount 	= getTotalPerType(cash);
					if(type.equals("1")){
						totalCoinInserted 	= amount;
					}
					else if(type.equals("2")){
						if(!isCase10)
							totalOverPm 	= amount;
					}
				}
				
			}
			catch (ClassCastException e){
				e.printStackTrace();
			}
		}
	}
	
	private float getTotalPerType(SoapObject piece){
		float total = 0;
		for(int i = 0; i < piece.getPropertyCount(); i ++){
			SoapObject denomination = (SoapObject) piece.getProperty(i);
			SoapPrimitive valuePiece = (SoapPrimitive) denomination.getProperty("Piece");
			Integer quantity = Integer.valueOf(valuePiece.toString());
			Integer fv = Integer.valueOf((String) denomination.getAttribute("fv"));
			// fv is in hundredths, and the product is an integer before the float division: fv 200
			// with Piece 3 gives 600 / 100 = 6.0. A non-numeric Piece or fv throws
			// NumberFormatException, which is not caught here.
			total += fv * quantity.intValue() / 100.f;
		}
		return total;
	}
	
}
