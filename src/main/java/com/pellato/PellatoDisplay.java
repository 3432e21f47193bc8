/*
 * Formats till text for a customer display of two 20-column rows and hands it to displayScreen,
 * which only writes up to 40 characters to the debug log. A shared instance comes from
 * getInstance. initData must run before order, because order reads the stored context for string
 * resources and decimal rounding. homeScreen instead takes its context as an argument and shows
 * the saved message, or the welcome string if none is saved.
 */
package com.pellato;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.evvador.R;
import com.evvador.datas.OrderDetail;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

public class PellatoDisplay implements View.OnClickListener {
	private static final String TAG = "PD220Activity";
	private static PellatoDisplay pellatoDisplay;
	private Context context;

	public static boolean isConnected = false;

	/**
	 * Width of one display row; two rows give the 40-character limit applied in displayScreen.
	 */
	private static final int ROW_LENGTH = 20;

	private final String serialPort = "USB";
	private final int serialBaudrate = 9600;
	private final int serialFlag = 0;

	private Runnable runnable;
	private UsbReceiver usbReceiver;

	public static PellatoDisplay getInstance(){
		if (pellatoDisplay == null)
			pellatoDisplay = new PellatoDisplay();

		return pellatoDisplay;
	}
	public PellatoDisplay() {
		Debug.d(TAG, "PD220Activity");
	}

	public void initData(Context context) {
		Debug.d(TAG, "initData");
		// The application context is kept so that the shared instance does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	public void connect(Activity activity) {
		Debug.d(TAG, "connect");
	}

	public void getContentViewId() {
	}

	public void postConnect(Activity activity) {
	}

	public void homeScreen(Context context) {
		displayScreen(
				LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.VFDMessage, context.getString(R.string.welcome))
		);
	}

	public void order(OrderDetail orderDetail, float total){
		String orderName = "";
		orderName = orderDetail.getQuantity() + " " + Tools.rA(orderDetail.getOrderable().getName());
		String amount = "";
		amount = " " + Tools.roundDecimals(context, orderDetail.getTotalLineAmount(true));
		// Example: an amount of " 12.50" is 6 characters, so the name part is cut to at most 14
		// characters and passed to padRight with width 14, leaving 6 columns of the 20-column
		// first row for the amount.
		orderName = Tools.padRight(orderName.length() > (ROW_LENGTH - amount.length()) ? orderName.substring(0, ROW_LENGTH - (amount.length())) : orderName, ROW_LENGTH - (amount.length()));
		orderName = orderName + amount;
		String totalAmount = Tools.roundDecimals(context, total);
		// The total row gives the label the columns left over by the total figure, so the figure
		// ends at column 20.
		String text = Tools.padRight(context.getString(R.string.a_total), ROW_LENGTH - totalAmount.length()) + totalAmount;

		displayScreen(
			orderName + text
		);
	}

	public void displayScreen(String message1, String message2){
		displayScreen(
			message1 + message2
		);
	}

	public void displayScreen(String message){
		Debug.d(TAG, message.length() > 40 ? message.substring(0, 40) : message);
	}

	private class UsbReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private static class NoLeakHandler extends Handler {
		private NoLeakHandler(PellatoDisplay display){}
	}
}
