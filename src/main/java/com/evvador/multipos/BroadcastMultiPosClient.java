/*
 * Receives multi-POS client broadcasts whose "json" string extra holds a JSON object, and routes
 * each one to the callback interface. It chooses the route from an "error" member or from the
 * request's "action" and "type". Every broadcast first calls onMultiposHandling(false). A
 * "register" response goes through a version check and a login and point-of-sale match before
 * registration is reported. The other actions forward their payload or signal a sync, notify or
 * lock.
 */
package com.evvador.multipos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvador.R;
import com.evvador.activities.BroadcastMultiPosClientInterface;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class BroadcastMultiPosClient extends BroadcastReceiver {

    public static final String TAG = "BroadcastMultiPosClient";
    private final BroadcastMultiPosClientInterface broadcastMultiPosInterface;

    /**
     * Negative codes passed as the first argument of onMultiposClientError. In this class only
     * ERR_FAILED_TO_CONNECT and ERR_NOT_SAME_MULTIPOS_VERSION are raised; the rest are declared
     * for callers.
     */
    public static final int ERR_FAILED_TO_CONNECT = -1;
    public static final int ERR_TOO_MANY_CONNECTIONS = -2;
    public static final int ERR_UNKNOW_DEVICE = -3;
    public static final int ERR_INVALID_DATA = -4;
    public static final int ERR_SERVICE_CLOSED = -5;
    public static final int ERR_SERVICE_EXCEEDED = -6;
    public static final int ERR_NOT_SAME_MULTIPOS_VERSION = -7;

    /**
     * Keeps only the callback; every outcome of onReceive is delivered through it.
     */
    public BroadcastMultiPosClient(Activity activity, BroadcastMultiPosClientInterface broadcastMultiPosInterface) {
        Debug.d(TAG, "BroadcastMultiPosClient is called");
        this.broadcastMultiPosInterface = broadcastMultiPosInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.d(TAG, "onReceive multiPosClientService is called");
        Debug.d(TAG, intent.getStringExtra("json"));
        // The parsed element must be a JSON object, since getAsJsonObject is called on it
        // directly.
        JsonObject json = new GsonBuilder().create().fromJson(intent.getStringExtra("json"), JsonElement.class).getAsJsonObject();
        // The request is read before the error check, so each later branch can compare its
        // "action" and "type".
        JsonObject request = json.getAsJsonObject("request");

        broadcastMultiPosInterface.onMultiposHandling(false);

        // An "error" member takes priority over any action and forwards its integer "code" and
        // string "message".
        if(json.has("error")) {
            JsonObject lError = json.getAsJsonObject("error");

            broadcastMultiPosInterface.onMultiposClientError(lError.get("code").getAsInt(), lError.get("message").getAsString());

        }else if (request.get("action").getAsString().equals("register")) {
            String login = json.getAsJsonObject("response").get("login").getAsString();
            long id_point_of_sale = json.getAsJsonObject("response").get("id_point_of_sale").getAsLong();

            Debug.d(TAG, "login  = " + login);
            Debug.d(TAG, "id_point_of_sale  = " + id_point_of_sale);
            try {
                // The int value is widened to long. If "version_code" is absent or not numeric,
                // the catch below only logs it, so the version check is skipped and registration
                // continues.
                long versionCode = json.getAsJsonObject("response").get("version_code").getAsInt();

                Debug.d(TAG, "versionCode  = " + versionCode);

                // check version code
                // if axium dx8000 then no need test
                if(!POSDevices.INSTANCE.isAxiumDX8000()) {
                    // The version must equal 23 exactly. For example, 22 reports the "_m" string
                    // with "22" and "23" and stops, while 24 reports the other string; neither
                    // registers.
                    if (versionCode < 23L) {
                        broadcastMultiPosInterface.onMultiposClientError(ERR_NOT_SAME_MULTIPOS_VERSION,
                                String.format(context.getString(R.string.multipos_not_same_version_m),
                                        String.valueOf(versionCode),
                                        String.valueOf(23)));
                        return;
                    } else if (versionCode > 23L) {
                        broadcastMultiPosInterface.onMultiposClientError(ERR_NOT_SAME_MULTIPOS_VERSION,
                                String.format(context.getString(R.string.multipos_not_same_version),
                                        String.valueOf(versionCode),
                                        String.valueOf(23)));
                        return;
                    }
                }

            }catch (Exception ex){
                Debug.e(TAG, "Exception "+ex.getMessage());
            }

            // If reading the local login or point-of-sale infos throws, the outer catch still
            // reports registration, so only a completed comparison that finds a difference blocks
            // it.
            try {
                String l_login = MyApplication.getInstance().getLogin();
                long l_id_point_of_sale = MyApplication.getPointOfSaleInfos().getId();

                Debug.d(TAG, "l_login  = " + l_login);
                Debug.d(TAG, "l_id_point_of_sale  = " + l_id_point_of_sale);

                // When the local login is "-99", the match check is skipped entirely.
                if (!MyApplication.getInstance().getLogin().equals("-99")) {
                    // The login and the point-of-sale id must both match the response; a
                    // difference in either one fails with ERR_FAILED_TO_CONNECT.
                    if (!MyApplication.getInstance().getLogin().equals(login) || (id_point_of_sale != MyApplication.getPointOfSaleInfos().getId())) {
                        broadcastMultiPosInterface.onMultiposClientError(ERR_FAILED_TO_CONNECT, context.getString(R.string.multipos_not_same_pos));
                        return;
                    }
                }
                // Client registered
                try {
                    HashMap<String, String> map = new HashMap<>();
                    // Records the ENABLE_SHARED_NOTE_IP preference (an empty string if unset) as
                    // data_1 of the client-start trace line. A tracing failure is only logged and
                    // does not prevent registration.
                    map.put("data_1", LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, ""));
                    MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.MULTIPOS_CLIENT_START
                            , TracingDatabaseManager.getJsonLine(context, CustomEvents.MULTIPOS_CLIENT_START, map).toString());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception "+e.getMessage());
                }

                broadcastMultiPosInterface.onMultiposClientRegistered(login, id_point_of_sale);
            }catch(Exception e){
                // the case when login and id_point_of_sale could be not set in the MyApplication
                broadcastMultiPosInterface.onMultiposClientRegistered(login, id_point_of_sale);
            }
        } else if (request.get("action").getAsString().equals("add") && request.get("type").getAsString().equals("message")) {
            // For messages, "response" is read as a plain string rather than as the object the
            // register branch expects.
            broadcastMultiPosInterface.onMultiposClientMessage(json.get("response").getAsString());
        } else if (request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("sync")) {
            Debug.d(TAG, "sync");
            broadcastMultiPosInterface.onMultiposClientSync();
        } else if (request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("sync_printers")) {
            Debug.d(TAG, "sync_printers");
            broadcastMultiPosInterface.onMultiposClientPrintersSync();
        } else if (request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("sync_settings")) {
            Debug.d(TAG, "sync_settings");
            broadcastMultiPosInterface.onMultiposClientSettingsSync();
        } else if (request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("notify_notes")) {
            Debug.d(TAG, "notify_notes");
            broadcastMultiPosInterface.onMultiposClientNotifyNotes();
        }else if (request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("lock")) {
            Debug.d(TAG, "lock");
            // The note id and lock flag come from the request, not from the response.
            broadcastMultiPosInterface.onMultiposClientLockNote(request.get("id_note").getAsLong(), request.get("locked").getAsBoolean());
        }
    }
}
