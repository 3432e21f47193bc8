/*
 * Keeps a WebSocket client to the server till open while the service lives: onCreate connects,
 * onDestroy closes, and startSocket reconnects, reading the address setting again. Once open, the
 * client registers this device as a "multipos" till, and both text frames and compressed binary
 * frames go through receive. Tasks sent with sendTask wait in a map under their uid until an
 * answer whose "request" echoes that uid arrives, or until the socket closes, when each waiting
 * task gets an error. Other messages and link errors reach the screens as broadcasts.
 */
package com.evvador.multipos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The client side of the multipos link: a WebSocket to the server till whose address the shared
 * note setting holds. The till registers once connected; the answers to the tasks sent go back to
 * each task by its "uid_action", everything else the server sends is broadcast to the screens as
 * MY_CLIENT_SERVICE_INTENT with the JSON in the "json" extra.
 */
public class MultiPosClientService extends Service {

    public static final String TAG = "MultiPosClientService";
    public static final String MY_CLIENT_SERVICE_INTENT = "com.service.MultiPosClientService";

    private final IBinder binder = new LocalBinder();
    /**
     * Filled by sendTask and emptied from the socket callbacks, which the WebSocket library runs
     * on its own thread.
     */
    private final Map<String, WebSocketTask> tasks = new ConcurrentHashMap<>();
    private WebSocketClient client;
    /**
     * Set by stopSocket so that the close it causes broadcasts no error; startSocket clears it
     * before connecting.
     */
    private boolean stopping;

    public class LocalBinder extends Binder {
        public MultiPosClientService getService() {
            return MultiPosClientService.this;
        }
    }

    /**
     * True when this till works on the notes of a server till: shared notes on, with its address.
     */
    public static boolean isMultiposClientActive(Context context) {
        LocalPreferenceManager preferences = LocalPreferenceManager.getInstance(context);
        // A blank address counts as inactive even with shared notes on.
        return preferences.getBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, false)
                && !preferences.getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "").isEmpty();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startSocket();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopSocket();
        super.onDestroy();
    }

    /**
     * (Re)connects to the server: "ws://address:port", the port being the server's default when the
     * setting gives none.
     */
    public void startSocket() {
        // Closes any previous client first, so only one client is current.
        stopSocket();
        String address = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "");
        if (!address.contains("://")) {
            address = "ws://" + address + (address.contains(":") ? "" : ":" + MultiPosServerService.DEFAULT_PORT);
        }
        Debug.d(TAG, "startSocket() " + address);
        stopping = false;
        try {
            client = new WebSocketClient(new URI(address), new Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    JsonObject register = new JsonObject();
                    register.addProperty("action", "register");
                    register.addProperty("device", "multipos");
                    register.addProperty("version", String.valueOf(MultiPosServerService.VERSION_CODE));
                    register.addProperty("name", LocalPreferenceManager.getInstance(MultiPosClientService.this).getString(LocalPreferenceConstant.DEVICE_NAME, ""));
                    send(register.toString());
                }

                @Override
                public void onMessage(String message) {
                    receive(message);
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    byte[] data = new byte[bytes.remaining()];
                    bytes.get(data);
                    // Binary frames carry compressed text, which is handled like a text frame once
                    // decompressed.
                    receive(DataCompression.INSTANCE.decompressToString(data));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Debug.d(TAG, "onClose " + code + " " + reason);
                    WebSocketClient current = MultiPosClientService.this.client;
                    // A late close from a replaced client is ignored so it does not fail the tasks
                    // of the new link; after stopSocket the client is null and the tasks still
                    // fail.
                    if (current != null && current != this) return;
                    // Iterates over a copy because fail removes each task from the map.
                    for (WebSocketTask task : new ArrayList<>(tasks.values())) fail(task, reason);
                    // Only an unexpected close is told to the screens.
                    if (!stopping) broadcast(error(reason).toString());
                }

                @Override
                public void onError(Exception ex) {
                    Debug.e(TAG, "onError " + ex.getMessage());
                }
            };
            // Connects in the background; success shows in onOpen, failure in onClose.
            client.connect();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            // An address that is not a valid URI ends here, and the screens get the error.
            broadcast(error(e.getMessage()).toString());
        }
    }

    public void stopSocket() {
        stopping = true;
        if (client != null) client.close();
        client = null;
    }

    /**
     * Sends a request whose answer, if any, goes to the screens.
     */
    public void send(Context context, JsonObject request) {
        // Answers to these requests carry no known uid_action, so receive broadcasts them.
        if (client != null && client.isOpen()) client.send(request.toString());
        else broadcast(error("not connected").toString());
    }

    /**
     * Sends the task's request; the server's answer, or the error when the link is down, goes to
     * the task.
     */
    public void sendTask(Context context, WebSocketTask task) {
        // Stored before sending so an immediate answer finds the task; when not connected, fail
        // removes it again.
        tasks.put(task.getUuid(), task);
        if (client != null && client.isOpen()) client.send(task.getJsonObject().toString());
        else fail(task, "not connected");
    }

    private void receive(String message) {
        Debug.d(TAG, "receive " + message);
        try {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            JsonObject request = json.has("request") && json.get("request").isJsonObject() ? json.getAsJsonObject("request") : null;
            // Removing the task means it gets at most one answer: an answer whose request holds
            // "uid_action":"a1" goes to the task stored under "a1", and a second one is broadcast.
            WebSocketTask task = request != null && request.has("uid_action") ? tasks.remove(request.get("uid_action").getAsString()) : null;
            if (task != null) task.onResponse(json);
            else broadcast(message);
        } catch (Exception e) {
            // A message that is not a JSON object is dropped after logging.
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    private void fail(WebSocketTask task, String reason) {
        tasks.remove(task.getUuid());
        JsonObject json = error(reason);
        // The error carries the task's own request, the same shape as a server answer.
        json.add("request", task.getJsonObject());
        try {
            // A throwing task cannot stop the loop in onClose from failing the other tasks.
            task.onResponse(json);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        // Every error made here uses this code, "not connected" included; String.valueOf turns a
        // null message into "null".
        error.addProperty("code", BroadcastMultiPosClient.ERR_FAILED_TO_CONNECT);
        error.addProperty("message", String.valueOf(message));
        JsonObject json = new JsonObject();
        json.add("error", error);
        return json;
    }

    private void broadcast(String json) {
        // The package limits the broadcast to this app's receivers.
        sendBroadcast(new Intent(MY_CLIENT_SERVICE_INTENT).setPackage(getPackageName()).putExtra("json", json));
    }
}
