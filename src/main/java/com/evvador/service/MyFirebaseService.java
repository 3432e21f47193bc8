/*
 * Receives push messages from Firebase Cloud Messaging and hands any message that carries an event
 * code to NotificationReceiverManager. The map of data fields is turned into a Gson JsonObject,
 * and that object is passed along unchanged. A message with no data, or with no id_event field, is
 * only logged. Each exception thrown while parsing or handling is caught and logged, so a bad
 * payload never escapes this callback.
 */
package com.evvador.service;

import android.content.Context;

import com.evvador.utility.Debug;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MyFirebaseService extends FirebaseMessagingService {

	public static final String TAG = "MyFirebaseService";

	public static final int EVENT_NEW_ORDER 				= 1;
	public static final int EVENT_NEW_BOOKING 				= 4;
	public static final int EVENT_HELPDESK_SOLUTION 		= 5;
	public static final int EVENT_HELPDESK_FOLLOWUP 		= 6;
	public static final int EVENT_FREE_SPEECH 				= 11;
	public static final int EVENT_MAINTENANCE 				= 12;
	public static final int EVENT_PRINTER_TEST 				= 13;

	public static final int MyFirebaseService_SERVICE_ID = 189;

	private Context ctx;

	@Override
	public void onCreate() {
		// Keeps the service itself as the context. The handler below is built with this instead.
		ctx = this;
		Debug.d(TAG, "onCreate is called");
	}

	@Override
	public void onNewToken(String token) {
		Debug.d(TAG, "Refreshed token: " + token);
	}

	public void sendRegistrationToServer() {

	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Debug.d(TAG, "From: " + remoteMessage.getFrom());

		try{
			if (remoteMessage.getData().size() > 0) {
				Gson gson = new GsonBuilder().create();
				// The data map holds only strings, so each property holds a string. For example,
				// {"id_event":"4"} becomes a JSON string "4", and getAsInt below parses it to 4.
				JsonObject jsonObject = gson.toJsonTree(remoteMessage.getData()).getAsJsonObject();

				if(jsonObject.has("id_event")){

					int id_event = jsonObject.get("id_event").getAsInt();

					// A new manager is built for each message. Unknown event codes fall through
					// its dispatch and do nothing.
					new NotificationReceiverManager(this, jsonObject).handleEvent(id_event);

				}
			}
		}catch (NullPointerException e){
			Debug.e(TAG, "NullPointerException " + e.getMessage());
		}catch (Exception e){
			Debug.e(TAG, "Exception " + e.getMessage());
		}
	}

}
