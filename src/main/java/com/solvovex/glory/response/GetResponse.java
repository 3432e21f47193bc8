/*
 * Turns a status query response into a message for the user. On success, getString reads the
 * Status property and maps the st code of its entry at index 1 to a string resource. If that gives
 * an empty message, it does the same for index 2. On failure it falls back to the base class error
 * text. Only codes 0, 1000, 9200 and 9300 have their own outcome; every other code yields the busy
 * message.
 */
package com.solvovex.glory.response;

import android.content.Context;
import android.util.Log;

import com.evvador.R;

import org.ksoap2.serialization.SoapObject;

public class GetResponse extends Response{
	
	private final String TAG = "GetResponse";
	
	/**
	 * State codes read from the st attribute; getError has a case for four of them and sends the
	 * rest to its default branch.
	 */
	private static final int STATE_INITIALIZE 			= 0;

	private static final int STATE_IDLE 				= 1000;
	private static final int STATE_IDLE_OCCUPY			= 1500;
	
	private static final int STATE_DEPOSIT_BUSY			= 2000;
	private static final int STATE_DEPOSIT_COUNTING		= 2050;
	private static final int STATE_DEPOSIT_END			= 2055;

	private static final int STATE_STORE_BUSY			= 2200;
	private static final int STATE_STORE_END			= 2300;

	private static final int STATE_COUNT_BUSY 			= 2600;
	private static final int STATE_COUNT_COUNTING		= 2610;

	private static final int STATE_WAIT_RETURN 			= 2500;
	private static final int STATE_REPLENISH_BUSY 		= 2700;
	private static final int STATE_WAIT_STORE 			= 2100;
	
	private static final int STATE_DISPENSE_BUSY 		= 3000;
	private static final int STATE_WAIT_DISPENSE 		= 3100;

	private static final int STATE_REFILL 				= 4000;
	private static final int STATE_REFILL_COUNTING 		= 4050;
	private static final int STATE_REFILL_END 			= 4055;
	
	private static final int STATE_RESET 				= 5000;
	
	private static final int STATE_COLLECT_BUSY 		= 6000;

	private static final int STATE_VERIFY_BUSY 			= 6500;
	private static final int STATE_VERIFYCOLLECT_BUSY 	= 6600;
	
	private static final int STATE_INVENTORY_CLEAR		= 7000;
	private static final int STATE_INVENTORY_ADJUST		= 7100;

	private static final int STATE_DOWNLOAD_BUSY 		= 8000;
	
	private static final int STATE_LOG_READ_BUSY 		= 8100;
	
	private static final int STATE_BUSY 				= 9100;
	private static final int STATE_ERROR 				= 9200;
	private static final int STATE_COM_ERROR 			= 9300;
	private static final int STATE_WAIT_FOR_RESET 		= 9400;
	private static final int STATE_CONFIG_ERROR 		= 9500;
	
	private static final int STATE_LOCKED_BY_OTHER_SESSION = 50000;
	
	public GetResponse(Context ctx, SoapObject response) {
		super(ctx, response);
	}
	
	/*
	 * Message d'état des deux premiers modules du statut,
	 * ou message d'erreur si la requête a échoué
	 */
	@Override
	public String getString(){
		if(isSuccess()){
			// Both index 1 and index 2 must exist under Status; index 0 is not read.
			SoapObject status 		= (SoapObject) response.getProperty("Status");
			String msg = getStringFromStatusDevid((SoapObject) status.getProperty(1));
			// Only state 0 gives an empty message, so a first module in that state passes the
			// query on to the second.
			if(!msg.isEmpty())
				return msg;
			msg = getStringFromStatusDevid((SoapObject) status.getProperty(2));
			return msg;
		}
		else{
			return super.getString();
		}
	}
	
	private String getStringFromStatusDevid(SoapObject status){
		String devid 	= (String) status.getAttribute("devid");
		String st 		= (String) status.getAttribute("st");
		// Logs devid and st at error level on every call, whatever the state.
		Log.e(TAG, devid + " " + st);
		// st must be a decimal integer; otherwise Integer.valueOf throws NumberFormatException.
		return getError(Integer.valueOf(st));
	}
	
	/**
	 * Retourne le message correspondant à l'état du module
	 */
	private String getError(int errorcode){
		// Example: st 6000, STATE_COLLECT_BUSY, has no case here and returns the busy string. So
		// does any unlisted code, including unknown or negative ones.
		switch (errorcode) {
		case STATE_INITIALIZE:
			return "";
			
		case STATE_IDLE:
			return ctx.getResources().getString(R.string.get_status_STATE_IDLE);
			
		case STATE_ERROR:
			return ctx.getResources().getString(R.string.get_status_STATE_ERROR);
			
		case STATE_COM_ERROR:
			return ctx.getResources().getString(R.string.get_status_STATE_COM_ERROR);
			
		default:
			return ctx.getResources().getString(R.string.get_status_STATE_BUSY);
		}
	}

}
