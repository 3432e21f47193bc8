/*
 * Runs a WebSocket server on port 9003 as a started, bound and foreground Android service, so that
 * other devices can connect over the local network. onStartCommand registers for network changes,
 * builds the server and posts the notification; network events from the local broadcast receiver
 * or the connectivity listener then stop or rebuild the server through startSocket and stopSocket.
 * Each start or stop re-reads the device IP, broadcasts it to the app's own package and writes a
 * tracing entry. The public dispatch and send methods forward to the current server, and do
 * nothing while no server exists. The connection list and last address are static, so every
 * instance of the service sees the same values.
 */
package com.evvador.multipos;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.R;
import com.evvador.datas.LicenceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.ConnectivityReceiver;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.json.JSONObject;

public class MultiPosServerService extends Service implements ConnectivityReceiver.ConnectivityReceiverListener {
    public static final String TAG = "MultiPosServerService";
    private MyWebSocketServer androidWebServer;
    private boolean isStarted = false;
    /**
     * Static, so it outlives a single service instance; stopSocket swaps in a fresh empty list
     * rather than clearing this one, so anyone still holding the old list keeps the old entries.
     */
    private static ArrayList<WebSocket> conns = new ArrayList<>();
    private static String currentIP = "";
    public static final int DEFAULT_PORT = 9003;
    /**
     * The three RAM figures are thresholds passed to Tools.hasEnoughRAM; the two client ones pick
     * the device limit in getMaxDevices.
     */
    public static final float MINIMUM_RAM_SERVER = 1.4f;
    public static final float MINIMUM_RAM_CLIENT_8 = 2.5f;
    public static final float MINIMUM_RAM_CLIENT_10 = 3.5f;

    public static final String ACTION_NETWORK_STATE_CHANGED = "networkStateChanged";
    public static final int GOING_AWAY_CLOSURE_STATUS = 1001;
    public static final int MODE_GET_THEME = 0;
    public static final int MODE_TAKE_NOTE = 1;
    public static final int MODE_HOME = 2;
    public static final int MODE_CASH = 3;

    public static final int VERSION_CODE = 23;
    /**
     * Passed to the server's setConnectionLostTimeout; in the java-websocket library this interval
     * is in seconds.
     */
    public static final int setConnectionLostTimeout = 30;
    public static final String MY_SERVER_SERVICE_INTENT = "com.service.MultiPosServerService";

    private Context serviceContext;
    private final IBinder mBinder = new WebSocketsBinder();
    /**
     * Main-thread handler, created only in onStartCommand; onDeviceAdded and onDeviceRemoved post
     * to it, so they need onStartCommand to have run first.
     */
    private Handler handler;
    private static final String CHANNEL_ID = "MultiPosServerService";
    private static final int MULTIPOS_SERVER_SERVICE_ID = 2;

    /**
     * Checks run from the highest RAM threshold down and the first match wins; for example a
     * device that passes the 2.5 check but not the 3.5 one gets 8, one that passes neither gets 5,
     * and debug builds always get 20.
     */
    public static int getMaxDevices(Context context) {
        if (Debug.debug) {
            return 20;
        } else if (Tools.hasEnoughRAM(context, MINIMUM_RAM_CLIENT_10)) {
            return 10;
        } else if (Tools.hasEnoughRAM(context, MINIMUM_RAM_CLIENT_8)) {
            return 8;
        } else {
            return 5;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        // Publishes this instance app-wide; onDestroy clears the reference only if it still points
        // here.
        MyApplication.getInstance().multiPosServerService = this;
        Debug.d(TAG, "onCreate is called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Debug.d(TAG, "onStartCommand is called");
        // Must exist before startSocket runs, since the device callbacks and their toasts go
        // through it.
        handler = new Handler(Looper.getMainLooper());
        // Any earlier registration is dropped first. It is unregistered in onUnbind and onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(ACTION_NETWORK_STATE_CHANGED));
        startSocket();
        MyApplication.getInstance().setConnectivityListener(this);

        try {
            // Notification channels exist only from Android O, and there a foreground notification
            // needs its channel to be created first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.name_notification_multipos), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getResources().getString(R.string.description_notification_multipos));
                notificationManager.createNotificationChannel(channel);
            }

            Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(this, MultiPosServerService.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_action_pos)
                    .setContentTitle(getResources().getString(R.string.name_notification_multipos))
                    .setContentText(getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent).build();


            // Any failure while building the notification is only logged, so the server started
            // above keeps running even if the service never became foreground.
            startForeground(MULTIPOS_SERVER_SERVICE_ID, notification);
        } catch (Exception ex) {
            Debug.d(TAG, "Exception " + ex.getMessage());
        }
        // START_STICKY asks the system to recreate the service after it is killed; this method
        // does not read the intent, so a null intent on restart is fine.
        return Service.START_STICKY;
    }

    /**
     * Same start and stop rule as mMessageReceiver, driven here by the application's connectivity
     * listener.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Debug.d(TAG, "onNetworkConnectionChanged / " + isConnected);
        if (isConnected) {
            startSocket();
        } else {
            stopSocket();
        }
    }

    /**
     * Forwards the given JSON unchanged to the app's own package under MY_SERVER_SERVICE_INTENT;
     * refresh_note below does exactly the same.
     */
    public void refresh_notes(JsonObject results) {
        Debug.d(TAG, "entered refresh_notes");
        Intent iban = new Intent(MultiPosServerService.MY_SERVER_SERVICE_INTENT);
        iban.setPackage(serviceContext.getPackageName());
        iban.putExtra("json", results.toString());
        serviceContext.sendBroadcast(iban);
    }

    public void refresh_note(JsonObject results) {
        Debug.d(TAG, "entered refresh_notes");
        Intent iban = new Intent(MultiPosServerService.MY_SERVER_SERVICE_INTENT);
        iban.setPackage(serviceContext.getPackageName());
        iban.putExtra("json", results.toString());
        serviceContext.sendBroadcast(iban);
    }

    /**
     * Sends a server_update broadcast carrying the current "ip:port", or "" when offline. Calling
     * getIp here also refreshes currentIP and the stored device IP, which start and stop rely on.
     */
    public void displayLoggingInfo() {
        Debug.d(TAG, "entered DisplayLoggingInfo");

        Intent iban = new Intent(MultiPosServerService.MY_SERVER_SERVICE_INTENT);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "server_update");
        jsonObject.addProperty("ip", getIp());

        iban.putExtra("json", jsonObject.toString());
        // setPackage limits delivery of the broadcast to receivers inside this app.
        iban.setPackage(serviceContext.getPackageName());
        serviceContext.sendBroadcast(iban);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Teardown mirrors onStartCommand: it leaves the foreground state, drops both network
     * listeners and then stops the server.
     */
    @Override
    public void onDestroy() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(0);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        MyApplication.getInstance().setConnectivityListener(null);
        // A newer instance may already have registered itself in onCreate; this check keeps it
        // from being cleared.
        if (MyApplication.getInstance().multiPosServerService == this) {
            MyApplication.getInstance().multiPosServerService = null;
        }

        stopSocket();

        Debug.d(TAG, "onDestroy is called");
        super.onDestroy();
    }

    /**
     * Stops the server even though the service may still be running as a started service.
     * Returning false means onRebind will not be called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Debug.i(TAG, "onUnbind");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        stopSocket();
        return false;
    }

    /**
     * Returns the shared static list itself, not a copy; after a stopSocket it is a new list.
     */
    public ArrayList<WebSocket> getConns() {
        Debug.d(TAG, "getConns() is called");
        if (conns != null) {
            Debug.d(TAG, "conns = " + conns.size());
        }

        return conns;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Tears down any existing server first, so only one server tries to bind port 9003. Order
     * matters: displayLoggingInfo sets currentIP before the tracing entry reads it. Only
     * NullPointerException, UnknownHostException and IllegalStateException are caught here; other
     * exceptions reach the caller.
     */
    public void startSocket() {
        stopSocket();

        Debug.d(TAG, "startSocket() is called");

        try {

            androidWebServer = new MyWebSocketServer(this, DEFAULT_PORT, new Draft_6455());
            // Lets the new server bind the port right after the previous one closed, while the old
            // socket may still be lingering.
            androidWebServer.setReuseAddr(true);

            // When an SSL context is available the server speaks secure WebSockets through the SSL
            // factory; otherwise it stays plain.
            SSLContext sslContext = SSLServerLetsEncryptExample.INSTANCE.getContext(this);
            if (sslContext != null) {
                Debug.d(TAG, "sslContext != null");
                androidWebServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            }
            androidWebServer.setConnectionLostTimeout(setConnectionLostTimeout);
            androidWebServer.start();
            // Set only once start() has returned without throwing.
            isStarted = true;

            displayLoggingInfo();

            HashMap<String, String> other = new HashMap<>();
            other.put("data_1", currentIP);
            MyApplication.getInstance().getTracing().addCustomOperation(serviceContext, CustomEvents.MULTIPOS_SERVER_START, TracingDatabaseManager.getJsonLine(serviceContext, CustomEvents.MULTIPOS_SERVER_START, other).toString());

        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException " + e.getMessage());
        } catch (UnknownHostException e) {
            Debug.e(TAG, "UnknownHostException" + e.getMessage());
        } catch (IllegalStateException e) {
            Debug.e(TAG, "IllegalStateException " + e.getMessage());
        }
    }

    /**
     * Shows a short toast naming the device on the main thread through handler, then rebroadcasts
     * the server address.
     */
    public void onDeviceAdded(final DeviceMultipos deviceMultipos) {
        Debug.d(TAG, "onDeviceAdded is called");
        Debug.d(TAG, deviceMultipos.deviceName);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(serviceContext.getApplicationContext(), getString(R.string.multipos_device_connected) + " / " + deviceMultipos.deviceName, Toast.LENGTH_SHORT).show();
            }
        });


        displayLoggingInfo();
    }

    /**
     * Ignores a null device; otherwise shows the same toast and broadcast as onDeviceAdded, with
     * the disconnected text.
     */
    public void onDeviceRemoved(final DeviceMultipos deviceMultipos) {

        if (deviceMultipos != null) {
            Debug.d(TAG, "onDeviceRemoved is called");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(serviceContext.getApplicationContext(), getString(R.string.multipos_device_disconnected) + " / " + deviceMultipos.deviceName, Toast.LENGTH_SHORT).show();
                }
            });
            displayLoggingInfo();
        }
    }

    /**
     * All three must hold: multipos mode is on in preferences, the licence grants multipos, and
     * shared notes are off.
     */
    public static boolean isMultiposServerActive(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.MULTIPOS_MODE, false)
                && LicenceManager.hasMultiposManagment(context)
                && !LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, false);
    }

    /**
     * Does nothing but clear the field when no server exists. Every exception from stop and the
     * follow-up steps is logged and swallowed.
     */
    private void stopSocket() {
        if (androidWebServer != null) {
            Debug.d(TAG, "stopSocket() is called");
            try {
                androidWebServer.stop();
                isStarted = false;
                // Connections of the stopped server are dropped by starting a fresh list.
                conns = new ArrayList<>();

                // isStarted is already false at this point, so the broadcast address reflects the
                // state after the stop.
                displayLoggingInfo();

                Toast.makeText(serviceContext.getApplicationContext(), R.string.multipos_destroying, Toast.LENGTH_LONG).show();

                HashMap<String, String> other = new HashMap<>();
                other.put("data_1", currentIP);
                MyApplication.getInstance().getTracing().addCustomOperation(serviceContext, CustomEvents.MULTIPOS_SERVER_STOP, TracingDatabaseManager.getJsonLine(serviceContext, CustomEvents.MULTIPOS_SERVER_STOP, other).toString());

            } catch (InterruptedException e) {
                Debug.d(TAG, "InterruptedException " + e.getMessage());
            } catch (NullPointerException e) {
                Debug.d(TAG, "NullPointerException " + e.getMessage());
            } catch (Exception e) {
                Debug.d(TAG, "Exception " + e.getMessage());
            }
        }
        // Cleared whether or not stop succeeded, so the next startSocket always builds a fresh
        // server and the dispatch methods become no-ops.
        androidWebServer = null;
    }

    /**
     * Resets currentIP before the lookup, so a failed lookup yields "" instead of a stale address.
     * On success the bare IP is saved in preferences and the port is appended.
     */
    public String getIp() {
        String ip = getIpAccess(getApplicationContext());
        currentIP = "";
        if (ip != null) {
            LocalPreferenceManager.getInstance(MultiPosServerService.this).putString(LocalPreferenceConstant.MY_DEVICE_IP, ip);

            currentIP = ip + ":" + DEFAULT_PORT;
            Debug.d(TAG, "currentIP = " + currentIP);
        }

        return currentIP;
    }

    /**
     * Supports only Wi-Fi and Ethernet; any other active network type, or no active network, gives
     * null.
     */
    @SuppressLint("MissingPermission")
    private static String getIpAccess(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        WifiManager wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        if (connectivityManager == null) return null;
        if (connectivityManager.getActiveNetworkInfo() == null) return null;

        if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            Debug.d(TAG, "connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI");
            if (wifiManager != null) {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                if (ip != 0) {
                    // The Wi-Fi address is stored with its first octet in the lowest byte
                    String ipString = String.format(
                            "%d.%d.%d.%d",
                            (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
                    Debug.d(TAG, ipString);
                    return ipString;
                }
            }
        } else if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
            Debug.d(TAG, "connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET");

            try {
                // Any exception here, such as missing link properties, is caught below and the
                // method returns null.
                java.util.List<LinkAddress> linkAddresses = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses();

                // The first IPv4 address found is returned; IPv6 addresses are only logged and
                // skipped.
                for (LinkAddress value : linkAddresses) {
                    if (value.getAddress() instanceof Inet4Address) {
                        Debug.d(TAG, "Inet4Address");

                        String ipAddress = (value.getAddress()).getHostAddress();
                        Debug.d(TAG, ipAddress);
                        return ipAddress;
                    } else
                        if (value.getAddress() instanceof Inet6Address) {
                        Debug.d(TAG, "Inet6Address");
                    }

                }
            } catch (Exception ex) {
                Debug.e(TAG, "Exception " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Handed out by onBind, so clients in the same process can call this service directly.
     */
    public final class WebSocketsBinder extends Binder {
        public MultiPosServerService getService() {
            return MultiPosServerService.this;
        }
    }

    /**
     * Scans the shared connections and returns the first one whose attached device has type
     * "multipos" and holds the given note, or null when none does. Each connection is expected to
     * carry a DeviceMultipos attachment.
     */
    public DeviceMultipos isOpenedOnAnotherDevice(long idNote) {
        Debug.d(TAG, "isOpenedOnAnotherDevice is called");
        Debug.d(TAG, "idNote = " + idNote);

        if (conns != null) {
            for (WebSocket webSocket : conns) {
                DeviceMultipos device = webSocket.getAttachment();
                if (device.type.equals("multipos")) {
                    if (device.idNote == idNote) {
                        Debug.d(TAG, "isOpenedOnAnotherDevice = true");
                        return device;
                    }
                }
            }
        }

        Debug.d(TAG, "isOpenedOnAnotherDevice = false");
        return null;
    }

    /**
     * This and the dispatch and send methods below forward to the running server and silently drop
     * the call while no server exists.
     */
    public void dispatch_lock_note(long idNote, boolean v) {
        Debug.d(TAG, "dispatch_lock_note");
        if (androidWebServer != null) {
            androidWebServer.dispatch_lock_note(idNote, v);
        }
    }

    public void dispatch_sync() {
        Debug.d(TAG, "dispatch_sync");
        if (androidWebServer != null) {
            androidWebServer.dispatch_sync();
        }
    }

    public void dispatch_settings_sync() {
        Debug.d(TAG, "dispatch_settings_sync");
        if (androidWebServer != null) {
            androidWebServer.dispatch_settings_sync();
        }
    }

    public void dispatch_printers_sync() {
        Debug.d(TAG, "dispatch_sync");
        if (androidWebServer != null) {
            androidWebServer.dispatch_printers_sync();
        }
    }

    public void dispatch_prepare(WebSocket conn, PrintingTask printingTask) {
        Debug.d(TAG, "dispatch_prepare");
        if (androidWebServer != null) {
            androidWebServer.dispatch_prepare(conn, printingTask);
        }
    }

    /**
     * Closes the given socket with code 1001 and reason "force_close", then rebroadcasts the
     * server address; a null socket skips only the close.
     */
    public void logout(WebSocket conn) {
        Debug.d(TAG, "logout");
        if (conns != null) {
            if (conn != null) {
                Debug.d(TAG, "WebSocket close 1001");
                conn.close(GOING_AWAY_CLOSURE_STATUS, "force_close");
            }
            displayLoggingInfo();
        }
    }

    public void dispatch_message(WebSocket conn, String message) {
        Debug.d(TAG, "dispatch_message");
        if (androidWebServer != null) {
            androidWebServer.dispatch_message(conn, message);
        }
    }

    public void dispatch_all_notes() {
        Debug.d(TAG, "dispatch_all_notes");
        if (androidWebServer != null) {
            androidWebServer.dispatch_notify_notes();
        }
    }

    public void sendDisplayData(JSONObject data) {
        Debug.d(TAG, "sendDisplayData");
        if (androidWebServer != null) {
            androidWebServer.sendDisplayData(data);
        }
    }

    /**
     * Network flag travels as a boolean extra keyed by the action name itself; a missing extra
     * counts as false and stops the server.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean networkIsOn = intent.getBooleanExtra(ACTION_NETWORK_STATE_CHANGED, false);
            Debug.d(TAG, "mMessageReceiver / networkIsOn = " + networkIsOn);

            if (networkIsOn) {
                startSocket();
            } else {
                stopSocket();
            }
        }
    };

}
