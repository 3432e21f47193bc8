/*
 * Turns an incoming push payload into app actions by its integer id_event. For most events it
 * posts a broadcast carrying the payload's ids. New orders and bookings also post a system
 * notification. Order intents are stored and sent to the server, then merged into the shared note
 * open on their table, and then printed. The broadcast action and the notification channel id both
 * come from getIntent, so they depend on whether this app's task is on top. Both MyFirebaseService
 * and PushReceiver feed this class.
 */
package com.evvador.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.R;
import com.evvador.activities.BookingActivity;
import com.evvador.activities.OrdersActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.UpdateOrderIntentask;
import com.evvador.database.OrderIntentHelper;
import com.evvador.datas.DocumentHierarchy;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.OrderIntent;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiverManager {

	public static final String TAG = "NotificationReceiverManager";

	/**
	 * Values compared with the payload's id_event in handleEvent. They are the same codes
	 * MyFirebaseService declares, with 15 added for order intents.
	 */
	public static final int EVENT_NEW_ORDER 				= 1;
	public static final int EVENT_NEW_BOOKING 				= 4;
	public static final int EVENT_HELPDESK_SOLUTION 		= 5;
	public static final int EVENT_HELPDESK_FOLLOWUP 		= 6;
	public static final int EVENT_FREE_SPEECH 				= 11;
	public static final int EVENT_MAINTENANCE 				= 12;
	public static final int EVENT_PRINTER_TEST 				= 13;
	public static final int EVENT_ORDER_INTENT 				= 15;


	/**
	 * Used both as the notify id and as the PendingIntent request code. A second order or booking
	 * notification therefore replaces the first instead of stacking.
	 */
	public static final int NOTIFICATION_ORDER_ID			= 5;
	public static final int NOTIFICATION_BOOKING_ID			= 4;

	private final Context ctx;
	/**
	 * The payload that handleEvent passes to whichever handler it picks.
	 */
	private final JsonObject jsonObject;

	public NotificationReceiverManager(Context ctx, JsonObject object){
		this.jsonObject = object;
		this.ctx = ctx;
	}

	/**
	 * Dispatches with a plain if-chain. Codes 5 and 6 both go to the help desk handler, and any
	 * code not listed is ignored.
	 */
	public void handleEvent(int event){

		if(event == EVENT_NEW_ORDER){
			Debug.d(TAG, "handleNewOrder");
			handleNewOrder(jsonObject);
		}else if(event == EVENT_NEW_BOOKING){
			Debug.d(TAG, "handleNewBooking");
			handleNewBooking(jsonObject);
		}else if(event == EVENT_HELPDESK_SOLUTION){
			Debug.d(TAG, "handleNewHelpDesk");
			handleNewHelpDesk(jsonObject);
		}else if(event == EVENT_HELPDESK_FOLLOWUP){
			Debug.d(TAG, "handleNewHelpDesk");
			handleNewHelpDesk(jsonObject);
		}else if(event == EVENT_FREE_SPEECH){
			handleFreeSpeech(jsonObject);
		}else if(event == EVENT_MAINTENANCE){
			handleMaintenance(jsonObject);
		}else if(event == EVENT_PRINTER_TEST){
			handlePrinterTest(jsonObject);
		}
		else if(event == EVENT_ORDER_INTENT && Debug.debug){
			handleNewOrderIntent(jsonObject);
		}
	}

	private void handleNewBooking(JsonObject jsonObject){

		Debug.d(TAG, "handleNewBooking is called");

		Debug.d(TAG, "Message data payload: " + jsonObject.toString());

		if (jsonObject.has("id_booking")) {

			// The notification is posted before the broadcast, so the user sees it even when no
			// receiver is registered.
			displayBookingNotification();

			Intent intent = new Intent(getIntent());
			intent.putExtra("id_booking", jsonObject.get("id_booking").getAsLong());
			intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
			// The same intent goes out twice: once in-process through LocalBroadcastManager, and
			// once as a system-wide broadcast through the context.
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
			ctx.sendBroadcast(intent);
		}
	}

	private void handleMaintenance(JsonObject jsonObject){

		Debug.d(TAG, "handleMaintenance() is called");

		Debug.d(TAG, "Message data payload: " + jsonObject.toString());

		// No key is checked here, because the callers only build this object when id_event is
		// present.
		Intent intent = new Intent(getIntent());
		intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		ctx.sendBroadcast(intent);
	}

	private void handlePrinterTest(JsonObject jsonObject){

		Debug.d(TAG, "handleMaintenance() is called");

		Debug.d(TAG, "Message data payload: " + jsonObject.toString());

		Intent intent = new Intent(getIntent());
		intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
		// If id_printer is missing, get returns null and getAsLong throws. MyFirebaseService
		// catches and logs that.
		intent.putExtra("id_printer", jsonObject.get("id_printer").getAsLong());
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		ctx.sendBroadcast(intent);
	}

	private void handleFreeSpeech(JsonObject jsonObject){

		Debug.d(TAG, "handleFreeSpeech is called");

		Debug.d(TAG, "Message data payload: " + jsonObject.toString());

		if (jsonObject.has("data")) {
			try {
				Intent intent = new Intent(getIntent());
				// The text arrives URL-encoded. For example, "caf%C3%A9+ouvert" decodes with UTF-8
				// to "café ouvert", since '+' becomes a space.
				intent.putExtra("data", URLDecoder.decode(jsonObject.get("data").getAsString(), "UTF-8"));
				intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
				ctx.sendBroadcast(intent);
			}catch (UnsupportedEncodingException e){
				Debug.d(TAG, "handleFreeSpeech is called" + e.getMessage());
			}
		}
	}

	private void handleNewHelpDesk(JsonObject jsonObject){

		Debug.d(TAG, "handleNewHelpDesk is called");

		Debug.d(TAG, "Message data payload: " + jsonObject.toString());

		if (jsonObject.has("id_helpdesk")) {

			Intent intent = new Intent(getIntent());
			intent.putExtra("id_helpdesk", jsonObject.get("id_helpdesk").getAsLong());
			intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
			ctx.sendBroadcast(intent);
		}
	}

	private void handleNewOrderIntent(JsonObject jsonObject){

		Debug.d(TAG,"Message data payload: " + jsonObject.toString());

		// Handling stops early when the table number is below 1, when this terminal runs as a
		// multi-POS client, or when there is no current service.
		OrderIntent orderIntent = OrderIntent.Companion.fromJSON(jsonObject);

		if(orderIntent.getNLocation() < 1) {
			Debug.e(TAG, "orderIntent.getNLocation() < 1");
			return;
		}

		if(MultiPosClientService.isMultiposClientActive(ctx)) {
			Debug.e(TAG, "MultiPosClientService.isMultiposClientActive");
			return;
		}


		final Service service = ServiceManager.getInstance().getCurrent();

		if(service == null) {
			return;
		}

		final OrderIntent finalOrderIntent = orderIntent;

		if(orderIntent.getNLocation() > 0){

			ArrayList<Integer> tabTable = new ArrayList<>();
			tabTable.add(orderIntent.getNLocation());

			// A returned id above 0 is treated as the shared note already open on that single
			// table. The table number is wrapped in a one-element list.
			long idSharedNote = MyApplication.getInstance().getDatabase().sharedNoteAttributeHelper.issetTable(0L, tabTable, 0L);

			if(idSharedNote > 0){

				// skip the note currently opened on this terminal
				if(TakeNoteActivity.NOTE_OPENED != idSharedNote){
					handleOrderIntent(finalOrderIntent, service, idSharedNote);
				}

			}else{

				boolean orderIntentAutoOpenNote = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.orderIntentAutoOpenNote, false);

			}
		}

	}

	/**
	 * Stores the intent locally first. It contacts the server only if the insert returned a
	 * positive row id. The async callbacks then record the outcome on the stored row through
	 * orderIntent.getId().
	 */
	private void handleOrderIntent(OrderIntent orderIntent, Service service, long idSharedNote){

		Debug.d(TAG, "handleOrderIntent");

		long id = MyApplication.getInstance().getDatabase().orderIntentHelper.insert(orderIntent, service);

		if(id > 0){

			new UpdateOrderIntentask(ctx, orderIntent, service.getId()){
				@Override
				public void onPostRequest(JSONObject json) {
					Debug.d("UpdateOrderIntentask", "onPostRequest() is called");

					try{

						// The server's answer must contain an "object" member. If it does not,
						// getJSONObject throws a JSONException, which marks the intent
						// STATUS_ERROR with an empty payload.
						String objectJson = json.getJSONObject("object").toString();

						// The intent is flagged, with the server's order JSON stored, before
						// merging. A merge that stops partway therefore leaves it flagged rather
						// than handled.
						MyApplication.getInstance().getDatabase().orderIntentHelper.updateHandled(orderIntent.getId(), OrderIntentHelper.STATUS_FLAGGED, objectJson);
						fusionToNote(new Order(objectJson), orderIntent, idSharedNote);

					} catch (JSONException e) {
						Debug.e("UpdateOrderIntentask", "JSONException : " + e.getMessage());
						MyApplication.getInstance().getDatabase().orderIntentHelper.updateHandled(orderIntent.getId(), OrderIntentHelper.STATUS_ERROR, "");
					}

				}

				@Override
				public void onErrorRequest(JSONObject json) {
					Debug.d("UpdateOrderIntentask", "onErrorRequest() is called");

					// A failed request marks the intent STATUS_ERROR, and the order is never
					// merged into the note.
					MyApplication.getInstance().getDatabase().orderIntentHelper.updateHandled(orderIntent.getId(), OrderIntentHelper.STATUS_ERROR, "");

				}
			}.execute();
		}

	}

	/**
	 * Merges the server order into the shared note: it links the order's id and reference, then
	 * appends each detail. The note is saved, the intent is marked STATUS_HANDLED, and the saved
	 * note is reloaded by the id that insert returns. If no note exists for idSharedNote, nothing
	 * happens and the intent stays flagged.
	 */
	private void fusionToNote(Order order, OrderIntent orderIntent, long idSharedNote){

		Debug.d(TAG, "fusionToNote "+order.getOrderReference());
		Debug.d(TAG, "issetTable "+idSharedNote);

		NoteTicket noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(idSharedNote);

		if(noteTicket != null){

			noteTicket.addIdOrder(new DocumentHierarchy(order.getId(), order.getOrderReference()));

			// Every detail and each of its attributes is put on the kitchen level at position 0,
			// so the merged lines all start at that level.
			KitchenLevel kitchenLevel = MyApplication.getInstance().getDatabase().kitchenLevelHelper.getByPosition(0);

			for(OrderDetail orderDetail : order.getDetails()){

				orderDetail.getOrderable().setKitchenLevel(kitchenLevel);

				for(OrderDetail attr : orderDetail.getAttributes())
					attr.getOrderable().setKitchenLevel(kitchenLevel);

				noteTicket.addDetail(orderDetail);

			}

			long id = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, noteTicket);

			Debug.d(TAG, "save");

			Debug.d(TAG, "updateHandled");

			MyApplication.getInstance().getDatabase().orderIntentHelper.updateHandled(orderIntent.getId(), OrderIntentHelper.STATUS_HANDLED, null);

			NoteTicket getNoteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id);

			Debug.d(TAG, "get");

			// Preparation tickets are printed only when the note's sale method is LEVEL_KITCHEN or
			// STANDARD_KITCHEN. Both branches start the same print task, and any other level
			// prints nothing.
			if(getNoteTicket.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN){

				Debug.d(TAG, "SaleMethod.LEVEL_KITCHEN / immediat");

				PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> printService.prepare(PrintingTaskType.PREPARE, getNoteTicket));

			}else if(getNoteTicket.getSaleMethod().getKitchenLevel() == SaleMethod.STANDARD_KITCHEN){

				Debug.d(TAG, "SaleMethod.STANDARD_KITCHEN PREFERENCE_PRINT_PREPARE_AUTOMATIC");

				PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> printService.prepare(PrintingTaskType.PREPARE, getNoteTicket));

			}

		}
	}

	/**
	 * getIntent returns one of these strings. Each serves both as the broadcast action and as the
	 * notification channel id, so receivers must listen for both actions.
	 */
	public static final String INTENT 				= "IntentFirebaseMessagingService";
	public static final String INTENT_BACKGROUND 	= "IntentFirebaseMessagingServiceBackground";

	private void handleNewOrder(JsonObject jsonObject){

		Debug.d(TAG, "Message data payload: " + jsonObject.toString());

		if (jsonObject.has("id_order")) {

			boolean cancellation = false;
			// Only a value of exactly 1 counts as a cancellation. A value of 0 or 2, or a missing
			// field, gives false.
			if(jsonObject.has("cancellation"))
				cancellation = jsonObject.get("cancellation").getAsInt() == 1;

			displayOrderNotification(cancellation);

			Intent intent = new Intent(getIntent());
			intent.putExtra("id_event", jsonObject.get("id_event").getAsInt());
			intent.putExtra("id_order", jsonObject.get("id_order").getAsLong());
			intent.putExtra("cancellation", cancellation);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
			ctx.sendBroadcast(intent);
		}
	}

	/**
	 * Shows a booking notification that opens BookingActivity. On Android O and above, the channel
	 * has to exist before notify. Creating it again with the same id does not add a second
	 * channel.
	 */
	protected void displayBookingNotification(){

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(getIntent(),
					ctx.getResources().getString(R.string.new_booking),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(ctx.getResources().getString(R.string.stock_minimum_alert_min_detail));
			if(notificationManager != null)
				notificationManager.createNotificationChannel(channel);
		}

		Intent intent = new Intent(ctx, BookingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		int NOTIFICATION_ID = NOTIFICATION_BOOKING_ID;
		// FLAG_UPDATE_CURRENT reuses the pending intent for this request code. FLAG_MUTABLE leaves
		// it changeable.
		final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, intent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, getIntent());

		builder.setContentTitle(ctx.getString(R.string.new_booking));
		builder.setContentText(ctx.getString(R.string.stock_minimum_alert_min_detail));
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setSmallIcon(R.mipmap.ic_launcher_new_order);
		builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getApplicationContext().getPackageName() + "/" + R.raw.tothepoint));
		builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		if(notificationManager != null)
			notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Same steps as the booking notification, but it opens OrdersActivity. When cancellation is
	 * true, the title and the channel name become the cancel string.
	 */
	protected void displayOrderNotification(boolean cancellation){

		String ticker = ctx.getResources().getString(R.string.new_order);

		if (cancellation) {
			ticker = ctx.getResources().getString(R.string.cancel_1);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(getIntent(),
					ticker,
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(ctx.getResources().getString(R.string.stock_minimum_alert_min_detail));
			if(notificationManager != null)
				notificationManager.createNotificationChannel(channel);
		}

		Intent intent = new Intent(ctx, OrdersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		int NOTIFICATION_ID = NOTIFICATION_ORDER_ID;
		final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, intent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, getIntent());

		builder.setContentTitle(ticker);
		builder.setContentText(ctx.getString(R.string.stock_minimum_alert_min_detail));
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setSmallIcon(R.mipmap.ic_launcher_new_order);
		builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getApplicationContext().getPackageName() + "/" + R.raw.tothepoint));
		builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		if(notificationManager != null)
			notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Removes the order notification by the fixed id it was posted with. Any exception is logged
	 * and swallowed.
	 */
	public static void cancelOrderNotification(Activity activity){
		try{
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			if(notificationManager != null)
				notificationManager.cancel(NOTIFICATION_ORDER_ID);
		}catch (Exception e){
			Debug.e(TAG, "Exception = "+e.getMessage());
		}
	}

	/**
	 * Looks only at the single topmost task. It returns true when that task's top activity belongs
	 * to this package. An empty or null task list counts as background.
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);

		if (appProcesses != null && !appProcesses.isEmpty()) {
			if(appProcesses.get(0).topActivity.getPackageName().equals(context.getPackageName()))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Returns INTENT when this app is on top and INTENT_BACKGROUND otherwise.
	 */
	public String getIntent(){
		Debug.d(TAG, "isAppInForeground = "+isAppInForeground(ctx));
		return isAppInForeground(ctx) ? INTENT : INTENT_BACKGROUND;
	}

}
