/*
 * Receives a broadcast, copies each of its extras into a JsonObject, and hands it to
 * NotificationReceiverManager when an id_event extra is present.
 */
package com.evvador.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvador.utility.Debug;
import com.google.gson.JsonObject;

public class PushReceiver extends BroadcastReceiver {

	public static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.d(TAG, "onReceive() is called");
		Debug.d(TAG, "intent = "+intent.toString());

		JsonObject jsonObject = new JsonObject();

		if(intent.getExtras() != null){

			for (String key : intent.getExtras().keySet()) {
				// Each extra is read with getString, so values are passed on as strings. Later
				// reads such as getAsInt parse them back into numbers.
				jsonObject.addProperty(key, intent.getExtras().getString(key));
			}
		}

		if(jsonObject.has("id_event")){
			new NotificationReceiverManager(context, jsonObject).handleEvent(jsonObject.get("id_event").getAsInt());
		}
	}
}
