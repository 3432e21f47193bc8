/*
 * Runs the WebSocket endpoint that other point-of-sale devices connect to. It registers each
 * client, answers its JSON requests from the local database, hands print jobs to the print service
 * and pushes update notices to connected clients. Text frames go straight to decryptResponse and
 * binary frames are decompressed first. decryptResponse routes on the request's "action" and then
 * its "type", and most replies echo the parsed request under "request". The list of registered
 * sockets is shared with MultiPosServerService, which also gets device-added, device-removed and
 * note-refresh callbacks. A socket must send "register" before any other action is served.
 */
package com.evvador.multipos;

import android.content.Context;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.GetCashflowEditTask;
import com.evvador.asynctask.multipos.GetCashflowHistoryTask;
import com.evvador.asynctask.multipos.GetCashflowTask;
import com.evvador.asynctask.multipos.GetNotesPerVendor;
import com.evvador.asynctask.multipos.InsertOrderPaymentTask;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.KitchenHistory;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Service;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.CashFundHistoryDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.MovementDisplayManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.api.ThemeManager;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.AccessMode;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.model.MyPrinter;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.printing.tasks.PrintingTasksManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each registered socket carries a DeviceMultipos attachment, set in the register branch. The code
 * here reads its type ("multipos" or "display" select who gets which message), its idNote (the
 * note this client holds locked, -99 when none) and writes its nLog.
 */
public class MyWebSocketServer extends WebSocketServer {

    private static final String TAG = "MyWebSocketServer";
    public static final String LOG_FILE = "multipos_server_logs";

    /**
     * The application context, not the service itself, so it can be kept for the server's lifetime
     * and passed to database, preference and printing helpers.
     */
    private final Context ctx;
    /**
     * Owner of this server; receives device-added and device-removed events and the note refresh
     * objects that are broadcast to clients.
     */
    private final MultiPosServerService service;
    /**
     * The same list object the service returns from getConns, not a copy, so sockets added or
     * removed here are seen by the service. Membership in this list is what lets a socket use any
     * action other than register. Writes to it are made while holding its monitor.
     */
    private final ArrayList<WebSocket> conns;

    /**
     * Binds to the wildcard address on the given port and accepts only the one protocol draft
     * passed in. The service must already be able to hand out its context and its connection list,
     * because both are read here.
     */
    public MyWebSocketServer(MultiPosServerService service, int port, Draft d ) throws UnknownHostException {
        // The super call must come first in a Java constructor; wrapping the draft in a singleton
        // list restricts the handshake to that single draft.
        super( new InetSocketAddress( port ), Collections.singletonList(d) );
        this.service = service;
        this.ctx = service.getApplicationContext();
        this.conns = service.getConns();
        writeLog("MyWebSocketServer is called");
    }

    @Override
    public void onStart() {
        // Only traced; the server needs no setup when the library reports that it has started
        // listening.
        writeLog("onStart() is called");
    }

    @Override
    public void onOpen( WebSocket conn, ClientHandshake handshake ) {
        writeLog("onOpen() is called");
    }

    @Override
    public void onClose( WebSocket conn, int code, String reason, boolean remote ) {
        // Code, reason and remote flag are traced so a dropped client can be diagnosed from the
        // log file.
        writeLog("onClose() is called / code = "+code+" / reason "+reason+" / remote "+remote);
        // The removal is made while holding the list's monitor, the same lock used by register and
        // by the snapshot in dispatch_notify_notes, so those never see the list half changed.
        synchronized (conns) {
            conns.remove(conn);
        }
        // For a socket that closed before it ever registered, no attachment was set and the value
        // handed to the service is null.
        DeviceMultipos device = conn.getAttachment();
        service.onDeviceRemoved(device);
    }

    @Override
    public void onError( WebSocket conn, Exception ex ) {
        // The socket argument is not used; an error does not remove the client from conns, which
        // happens only in onClose.
        writeLog("onError() is called");
        // Only an exception that has a message is written in detail and recorded as a tracing
        // event; one with a null message leaves just the line above in the log.
        if (ex.getMessage()!=null){
            writeLog("Exception "+ex.getMessage());


            // The exception message travels as "data_1" in the custom data map; getJsonLine turns
            // it into the event line for MULTIPOS_SERVER_STOP, which is passed to
            // addCustomOperation as a string.
            HashMap<String, String> customData = new HashMap<>();
            customData.put("data_1", ex.getMessage());
            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.MULTIPOS_SERVER_STOP, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.MULTIPOS_SERVER_STOP, customData).toString());
        }
    }

    /**
     * Pushes one org.json payload to every socket in conns whose device type is "display";
     * "multipos" clients are skipped. Each socket gets a plain text frame, because send compresses
     * only for "multipos" devices.
     */
    public void sendDisplayData(JSONObject json){
        for (WebSocket _connexion : conns){
            DeviceMultipos deviceMultipos = _connexion.getAttachment();
            if (deviceMultipos.type.equals("display"))
                sendToDevice(_connexion, json);
        }
    }

    /**
     * Tells every "multipos" client that a note has been locked or unlocked. The message is
     * {"request":{"action":"update","type":"lock","id_note":N,"locked":B}}. Called with true after
     * a client loads a note with blocking, and with false from unlockNote. The same object is then
     * given to service.refresh_note, so the server side gets the change as well as the clients.
     */
    public void dispatch_lock_note(long id_note, boolean locked) {
        Debug.d(TAG, "dispatch_lock_note");
        JsonObject jsonObjectGlobalResponse = new JsonObject();
        JsonObject jsonObjectRequest = new JsonObject();

        // The payload sits under "request" like a client request, so clients can route it with the
        // same action/type logic they use for replies.
        jsonObjectRequest.addProperty("action", "update");
        jsonObjectRequest.addProperty("type", "lock");
        jsonObjectRequest.addProperty("id_note", id_note);
        jsonObjectRequest.addProperty("locked", locked);

        jsonObjectGlobalResponse.add("request", jsonObjectRequest);

        if (conns != null) {
            for (WebSocket _connexion : conns) {
                DeviceMultipos deviceMultipos = _connexion.getAttachment();
                if (deviceMultipos.type.equals("multipos"))
                    sendToDevice(_connexion, jsonObjectGlobalResponse);
            }
        }

        // Runs even when conns is null, so the service is told about the lock even when no client
        // list exists.
        service.refresh_note(jsonObjectGlobalResponse);
    }

    /**
     * org.json overload, used for theme data, display data and APIDispatcher results; it
     * serializes and delegates to send.
     */
    private String sendToDevice(WebSocket _connexion, JSONObject jsonObject){
        return send(_connexion, jsonObject.toString());
    }

    /**
     * Gson overload used by every reply and broadcast built in this class; it serializes with
     * toString and delegates to send.
     */
    private String sendToDevice(WebSocket _connexion, JsonObject jsonObject){
        return send(_connexion, jsonObject.toString());
    }

    /**
     * Sends one serialized message to one socket and returns a fresh random UUID. The UUID is not
     * put into the data; it is only logged in debug mode, and no caller here uses the returned
     * value.
     */
    private String send(WebSocket _connexion, String data){
        String rand = UUID.randomUUID().toString();

        if (Debug.debug){
            Debug.d(TAG, "sendToDevice / "+data);
            Debug.d(TAG, "uid = "+rand+" / "+rand.length());
        }

        try {
            // The attachment decides the frame type, so it must have been set by a register
            // request for this branch to be taken.
            DeviceMultipos deviceMultipos = _connexion.getAttachment();
            // "multipos" clients get the text compressed into a binary frame, matching the binary
            // onMessage overload, which decompresses what those clients send. Every other device
            // type, such as "display", gets a plain text frame.
            if (deviceMultipos.type.equals("multipos")){
                byte[] bytes = DataCompression.INSTANCE.compress(data);
                // In debug mode the sizes before and after compression are logged; for example
                // 12000 input bytes against 2500 output bytes shows the gain.
                if (Debug.debug) Debug.d(TAG, "sendToDevice i / "+data.getBytes().length);
                if (Debug.debug) Debug.d(TAG, "sendToDevice o / "+bytes.length);
                _connexion.send(bytes);
            } else
                _connexion.send(data);
        } catch (WebsocketNotConnectedException e){
            writeLog("WebsocketNotConnectedException / "+e.getMessage());
        } catch (NotYetConnectedException e){
            writeLog("NotYetConnectedException / "+e.getMessage());
        } catch (Exception e){
            writeLog("Exception / "+e.getMessage());
        }

        return rand;
    }

    /**
     * Sends one print request of type "prepare" to a single given socket, with the task serialized
     * under "task". Unlike the broadcasts, it does not look at the device type or at conns.
     */
    public void dispatch_prepare(WebSocket _connexion, PrintingTask task) {
        Debug.d(TAG, "dispatch_prepare");

        JsonObject jsonObjectGlobalResponse = new JsonObject();
        JsonObject jsonObjectRequest = new JsonObject();

        jsonObjectRequest.addProperty("action", "print");
        jsonObjectRequest.addProperty("type", "prepare");

        jsonObjectGlobalResponse.add("request", jsonObjectRequest);

        // A Gson built with excludeFieldsWithoutExposeAnnotation writes only fields marked
        // @Expose. The same setting is used for every object serialized or parsed in this class,
        // so a field must carry @Expose to travel between server and clients.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        jsonObjectGlobalResponse.add("task", gson.toJsonTree(task).getAsJsonObject());
        sendToDevice(_connexion, jsonObjectGlobalResponse);
    }

    /**
     * Tells all "multipos" clients that the list of notes changed, then passes the same message to
     * service.refresh_notes. The work runs on a new thread, so the request handler that calls it,
     * after add, unlock, delete, join or transfer, returns without waiting for the broadcast.
     */
    public void dispatch_notify_notes() {
        Thread thread = new Thread(() -> {
            Debug.d(TAG, "dispatch_notify_notes");
            JsonObject jsonObjectGlobalResponse = new JsonObject();
            JsonObject jsonObjectRequest = new JsonObject();


            jsonObjectRequest.addProperty("action", "update");
            jsonObjectRequest.addProperty("type", "notify_notes");

            jsonObjectGlobalResponse.add("request", jsonObjectRequest);

            if (conns != null) {
                // Because this runs off the caller's thread, the list is copied while holding its
                // monitor, and the copy is iterated. A register or close on another thread can
                // then change conns without disturbing the loop.
                ArrayList<WebSocket> snapshot;
                synchronized (conns) {
                    snapshot = new ArrayList<>(conns);
                }
                for (WebSocket _connexion : snapshot) {
                    DeviceMultipos deviceMultipos = _connexion.getAttachment();
                    if (deviceMultipos.type.equals("multipos")) {
                        sendToDevice(_connexion, jsonObjectGlobalResponse);
                    }
                }
            }

            // The service is notified after the loop, on the same background thread, whether or
            // not any client received the message.
            service.refresh_notes(jsonObjectGlobalResponse);
        });
        thread.start();
    }

    /**
     * Asks every "multipos" client to run a general "sync"; display devices are left out. It
     * iterates conns directly, without taking a copy.
     */
    public void dispatch_sync() {
        Debug.d(TAG, "dispatch_sync");
        JsonObject jsonObjectGlobalResponse = new JsonObject();
        JsonObject jsonObjectRequest = new JsonObject();

        jsonObjectRequest.addProperty("action", "update");
        jsonObjectRequest.addProperty("type", "sync");

        jsonObjectGlobalResponse.add("request", jsonObjectRequest);

        if (conns != null) {
            for (WebSocket _connexion : conns) {
                DeviceMultipos deviceMultipos = _connexion.getAttachment();
                if (deviceMultipos.type.equals("multipos")) {
                    sendToDevice(_connexion, jsonObjectGlobalResponse);
                }
            }
        }
    }

    /**
     * Same shape as dispatch_sync, but the type is "sync_printers", so clients refresh only their
     * printer data.
     */
    public void dispatch_printers_sync() {
        Debug.d(TAG, "dispatch_printers_sync");
        JsonObject jsonObjectGlobalResponse = new JsonObject();
        JsonObject jsonObjectRequest = new JsonObject();

        jsonObjectRequest.addProperty("action", "update");
        jsonObjectRequest.addProperty("type", "sync_printers");

        jsonObjectGlobalResponse.add("request", jsonObjectRequest);

        if (conns != null) {
            for (WebSocket _connexion : conns) {
                DeviceMultipos deviceMultipos = _connexion.getAttachment();
                if (deviceMultipos.type.equals("multipos")) {
                    sendToDevice(_connexion, jsonObjectGlobalResponse);
                }
            }
        }
    }

    /**
     * Same shape as dispatch_sync, but the type is "sync_settings", so clients refresh only their
     * settings.
     */
    public void dispatch_settings_sync() {
        Debug.d(TAG, "dispatch_settings_sync");
        JsonObject jsonObjectGlobalResponse = new JsonObject();
        JsonObject jsonObjectRequest = new JsonObject();

        jsonObjectRequest.addProperty("action", "update");
        jsonObjectRequest.addProperty("type", "sync_settings");

        jsonObjectGlobalResponse.add("request", jsonObjectRequest);

        if (conns != null) {
            for (WebSocket _connexion : conns) {
                DeviceMultipos deviceMultipos = _connexion.getAttachment();
                if (deviceMultipos.type.equals("multipos")) {
                    sendToDevice(_connexion, jsonObjectGlobalResponse);
                }
            }
        }
    }

    /**
     * Pushes a text message to one client as an "add"/"message" request. The text is a plain
     * string under "response", not an object.
     */
    public void dispatch_message(WebSocket _connexion, String message) {
        Debug.d(TAG, "dispatch_message");
        JsonObject jsonObjectGlobalResponse = new JsonObject();
        JsonObject jsonObjectRequest = new JsonObject();

        jsonObjectRequest.addProperty("action", "add");
        jsonObjectRequest.addProperty("type", "message");

        jsonObjectGlobalResponse.add("request", jsonObjectRequest);
        jsonObjectGlobalResponse.addProperty("response", message);

        sendToDevice(_connexion, jsonObjectGlobalResponse);
    }

    @Override
    public void onMessage( WebSocket conn, String message ) {
        // Text frames come from non-compressing clients; their data is routed unchanged.
        decryptResponse(conn, message);
    }

    /**
     * Central router for all client requests. A parse failure sends ERR_INVALID_DATA. A "register"
     * is served for any socket. Every other action needs the socket to be in conns, or
     * ERR_UNKNOW_DEVICE is sent. Known sockets are routed by action: update, print, get, add,
     * unlock, delete, join and transfer are handled here, and any other action goes to
     * APIDispatcher through decript. Some branches (update, print, unknown get types) send no
     * reply at all.
     */
    private void decryptResponse(WebSocket conn, String data) {
        if (Debug.debug) Debug.d(TAG, "decryptResponse() is called = "+data);

        JsonObject jsonObjectRequest;
        try {
            // Only a JSON syntax failure is turned into an error reply; that reply has no
            // "request" echo because no request could be read.
            jsonObjectRequest = JsonParser.parseString(data).getAsJsonObject();
        } catch (JsonSyntaxException e){
            JsonObject jsonObjectGlobalResponse = new JsonObject();
            JsonObject jsonObjectError = new JsonObject();
            jsonObjectError.addProperty("code", BroadcastMultiPosClient.ERR_INVALID_DATA);
            jsonObjectError.addProperty("message", "ERR_INVALID_DATA");
            jsonObjectGlobalResponse.add("error", jsonObjectError);
            sendToDevice(conn, jsonObjectGlobalResponse);
            return;
        }

        // The whole parsed request is echoed under "request" in each reply built from this object,
        // so a client can match a reply to its request by action and type.
        JsonObject jsonObjectGlobalResponse = new JsonObject();
        jsonObjectGlobalResponse.add("request", jsonObjectRequest);

        // "action" is read from every parsed request; it selects the branch below.
        String action = jsonObjectRequest.get("action").getAsString();

        if (action.equals("register")){
            //  REGISTER DEVICE
            DeviceMultipos deviceMultipos = new DeviceMultipos(jsonObjectRequest.get("device").getAsString(), jsonObjectRequest.get("version").getAsString(), jsonObjectRequest.has("name") ? jsonObjectRequest.get("name").getAsString() : "--");
            // The attachment is set before the capacity check, so even a rejected socket carries
            // its device data. A repeated register replaces the attachment, dropping the idNote
            // and nLog the previous one held.
            conn.setAttachment(deviceMultipos);

            // A socket already in conns always passes, so re-registering never hits the limit. A
            // new socket passes only while the count is below getMaxDevices. For example, with a
            // limit of 3 and three sockets registered, a fourth socket gets
            // ERR_TOO_MANY_CONNECTIONS, while any of the three may register again.
            if (conns != null && (conns.contains(conn) || conns.size() < MultiPosServerService.getMaxDevices(ctx))){
                // A register of type "theme" is answered with the ThemeManager payload alone,
                // without the "request" echo or the login data.
                if (jsonObjectRequest.has("type") && jsonObjectRequest.get("type").getAsString().equals("theme")) {
                    sendToDevice(conn, new ThemeManager(ctx).get());
                } else {
                    JsonObject jsonObjectResponse = new JsonObject();
                    // The reply gives the client the server's login and point-of-sale id, plus a
                    // fixed version_code of 23.
                    jsonObjectResponse.addProperty("login", MyApplication.getInstance().getLogin());
                    jsonObjectResponse.addProperty("id_point_of_sale", MyApplication.getPointOfSaleInfos().getId());
                    jsonObjectResponse.addProperty("version_code", 23);
                    jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                    sendToDevice(conn, jsonObjectGlobalResponse);
                }
                // The contains check under the lock keeps a socket from being listed twice when it
                // registers more than once.
                synchronized (conns) {
                    if (!conns.contains(conn))
                        conns.add(conn);
                }

                // The service is told on every successful register, including a repeated one from
                // a socket that is already listed.
                service.onDeviceAdded(deviceMultipos);
            } else {
                //  TOO MANY CONNECTIONS
                JsonObject jsonObjectError = new JsonObject();
                jsonObjectError.addProperty("code", BroadcastMultiPosClient.ERR_TOO_MANY_CONNECTIONS);
                jsonObjectError.addProperty("message", "TOO MANY CONNECTIONS");
                jsonObjectGlobalResponse.add("error", jsonObjectError);
                sendToDevice(conn, jsonObjectGlobalResponse);
            }
        } else if (!conns.contains(conn)) {
            //  ERR_UNKNOW_DEVICE
            JsonObject jsonObjectGlobalResponse2 = new JsonObject();
            JsonObject jsonObjectError = new JsonObject();
            jsonObjectError.addProperty("code", BroadcastMultiPosClient.ERR_UNKNOW_DEVICE);
            jsonObjectError.addProperty("message", "ERR_UNKNOW_DEVICE");
            jsonObjectGlobalResponse2.add("error", jsonObjectError);
            sendToDevice(conn, jsonObjectGlobalResponse2);
        } else {
            // Safe to read here because being in conns means this socket passed the register
            // branch, which always sets the attachment first.
            DeviceMultipos deviceMultipos = conn.getAttachment();

            // Any request may carry "n_log"; when present it overwrites the device's stored value
            // before the action runs.
            if (jsonObjectRequest.has("n_log"))
                deviceMultipos.nLog = jsonObjectRequest.get("n_log").getAsString();

            switch (action) {
                case "update":
                    // The only update handled is "duplicata", which counts one more printed copy.
                    // what 0 raises nbPrintN of a shared note, 1 raises nbPrintT of a ticket, and
                    // 2 raises nbPrintF of a ticket. Any other value, any other update type, or an
                    // id with no row changes nothing. No reply is sent for an update.
                    if (jsonObjectRequest.get("type").getAsString().equals("duplicata")) {
                        int what = jsonObjectRequest.get("what").getAsInt();
                        long id = jsonObjectRequest.get("id").getAsLong();
                        // what 0 reads from sharedNoteHelper (open notes), while 1 and 2 read from
                        // noteHelper (tickets), so the same id means a different row depending on
                        // what.
                        if (what == 0) {
                            NoteTicket noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id);
                            if (noteTicket != null) {
                                noteTicket.nbPrintN++;
                                MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNbPrintN(ctx, noteTicket);
                            }
                        } else if (what == 1) {
                            NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(id);
                            if (noteTicket != null) {
                                noteTicket.setNbPrintT(noteTicket.getNbPrintT() + 1);
                                MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintT(noteTicket);
                            }
                        } else if (what == 2) {
                            NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(id);
                            if (noteTicket != null) {
                                noteTicket.setNbPrintF(noteTicket.getNbPrintF() + 1);
                                MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintF(noteTicket);
                            }
                        }
                    }
                    break;
                case "print":
                    // Printing runs through the print service; the client gets no reply for it.
                    casePrint(jsonObjectRequest, conn);
                    break;
                case "get":
                    // A get must carry "type"; a type with no case below gets no reply.
                    String type = jsonObjectRequest.get("type").getAsString();
                    switch (type) {
                        // With "id_printer" the list holds that one printer, or nothing if the id
                        // is unknown; without it, all printers come from printerHelper.get(false).
                        case "printers": {
                            JsonObject jsonObjectResponse = new JsonObject();
                            ArrayList<MyPrinter> printers;
                            if (jsonObjectRequest.has("id_printer")) {
                                printers = new ArrayList<>();
                                long printer_id = jsonObjectRequest.get("id_printer").getAsLong();
                                MyPrinter printer = MyApplication.getInstance().getDatabase().printerHelper.getByID(printer_id);
                                if (printer != null)
                                    printers.add(printer);
                            } else
                                printers = MyApplication.getInstance().getDatabase().printerHelper.get(false);
                            jsonObjectResponse.add("list", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(printers).getAsJsonArray());
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "note": {
                            // "block_note" defaults to true, so a plain get of a note also locks
                            // it for this device.
                            boolean block_note = true;
                            if (jsonObjectRequest.has("block_note"))
                                block_note = jsonObjectRequest.get("block_note").getAsBoolean();

                            NoteTicket note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(jsonObjectRequest.get("id").getAsLong());
                            JsonObject jsonObjectResponse = null;
                            if (note != null) {
                                // When blocking, the device remembers the note as its locked one,
                                // and the lock is broadcast after the reply. When not blocking,
                                // the lock fields are cleared on the returned object only; nothing
                                // is written back to the database here.
                                if (block_note) {
                                    deviceMultipos.idNote = note.idNote;
                                } else {
                                    note.blockedDevice = null;
                                    note.blocked = false;
                                }
                                jsonObjectResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(note).getAsJsonObject();
                            }
                            // With no matching note, the reply carries "response": null, because
                            // Gson stores a null member as a JSON null.
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);

                            // The lock broadcast goes to all "multipos" clients, including the one
                            // that asked, and only after that client got the note.
                            if (note != null && block_note)
                                dispatch_lock_note(note.idNote, true);
                        }
                        break;
                        case "notes": {
                            Debug.d(TAG, "get notes is called "+conn.toString());
                            // Asking for the list counts as leaving any note: the device's tracked
                            // note is reset to -99, with no unlock broadcast.
                            deviceMultipos.idNote = -99;

                            // Optional filters and their defaults: level -99, filter 0, light_mode
                            // false and id_user_log 0. light_mode is negated before it is passed,
                            // so the default asks for the fuller data.
                            int level = jsonObjectRequest.has("level") ? jsonObjectRequest.get("level").getAsInt() : -99;
                            int withUsersLog = jsonObjectRequest.has("filter")
                                    ? jsonObjectRequest.get("filter").getAsInt()
                                    : 0;

                            boolean light_mode = jsonObjectRequest.has("light_mode")
                                    ? jsonObjectRequest.get("light_mode").getAsBoolean()
                                    : false;

                            long id_operator = jsonObjectRequest.has("id_user_log")
                                    ? jsonObjectRequest.get("id_user_log").getAsLong()
                                    : 0;

                            ArrayList<NoteTicket> noteTickets = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(level, withUsersLog, !light_mode, id_operator);
                            JsonArray jsonArrayList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(noteTickets).getAsJsonArray();

                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.add("list", jsonArrayList);
                            // "count" repeats the list size so the client can show it without
                            // walking the list.
                            jsonObjectResponse.addProperty("count", noteTickets.size());
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                            Debug.d(TAG, "get notes is finished "+conn.toString());
                        }
                        break;
                        // Same as "note" but from noteHelper, the ticket table, and without any
                        // locking; an unknown id gives a null response.
                        case "ticket": {
                            JsonObject jsonObjectResponse = null;
                            NoteTicket note = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObjectRequest.get("id").getAsLong());
                            if (note != null)
                                jsonObjectResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(note).getAsJsonObject();
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "tickets": {
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            // "filters" must be present; its JSON is parsed into GetTicketsFilter
                            // with the same @Expose-only Gson, so only exposed filter fields take
                            // effect.
                            String filtersStr = jsonObjectRequest.get("filters").toString();
                            GetTicketsFilter filters = gson.fromJson(filtersStr, GetTicketsFilter.class);
                            ArrayList<NoteTicket> tickets = MyApplication.getInstance().getDatabase().noteHelper.getAll(filters);
                            JsonArray jsonArrayList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(tickets).getAsJsonArray();

                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.add("list", jsonArrayList);
                            jsonObjectResponse.addProperty("count", tickets.size());
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "invoice": {
                            JsonObject jsonObjectResponse = null;
                            // The invoice is found by the ticket id in "id_ticket", not by its own
                            // id; if there is none, the response is null.
                            MyInvoice invoice = MyApplication.getInstance().getDatabase().invoiceHelper.getByIdTicket(jsonObjectRequest.get("id_ticket").getAsLong());
                            if (invoice != null)
                                jsonObjectResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(invoice).getAsJsonObject();
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "service": {
                            // This local service shadows the field of the same name inside this
                            // block; it holds the current service from ServiceManager, and the
                            // response is null when there is none.
                            Service service = ServiceManager.getInstance().getCurrent();
                            JsonObject jsonObjectResponse = null;
                            if (service != null)
                                jsonObjectResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(service).getAsJsonObject();
                            JsonObject jsonObject1 = new JsonObject();
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "settings": {
                            JsonObject jsonObjectResponse = new JsonObject();
                            // Returns the multipos settings from LocalPreferenceManager under
                            // "list".
                            jsonObjectResponse.add("list", LocalPreferenceManager.getInstance(ctx).getMultipos());
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "justificatif_cumul": {
                            String r_ticket = jsonObjectRequest.get("r_ticket").getAsString();
                            // The cumulated justificatif amount for the ticket reference in
                            // "r_ticket", sent as a number under "amount".
                            float cumul = MyApplication.getInstance().getDatabase().justificatifSignatureHelper.getCumulForTicket(r_ticket);
                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.addProperty("amount", cumul);
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "cashflow": {
                            // "id_payment_mean" is optional here, defaulting to 0, and the current
                            // service is passed even when it is null.
                            long id_payment_mean = jsonObjectRequest.has("id_payment_mean") ? jsonObjectRequest.get("id_payment_mean").getAsLong() : 0;
                            ArrayList<MovementDisplayManager.MovementDisplayItem> movements = GetCashflowTask.get(ctx, ServiceManager.getInstance().getCurrent(), id_payment_mean);
                            JsonArray jsonArrayList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(movements).getAsJsonArray();
                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.add("list", jsonArrayList);
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "cashflow_edit": {
                            // The "date" string is handed to GetCashflowEditTask exactly as the
                            // client sent it.
                            String date = jsonObjectRequest.get("date").getAsString();
                            CashFlowEdit editCashFlow = GetCashflowEditTask.get(ctx, date);
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            jsonObjectGlobalResponse.add("response", gson.toJsonTree(editCashFlow).getAsJsonObject());
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "cashflow_history": {
                            // Unlike "cashflow", "id_payment_mean" is required here.
                            long id_payment_mean = jsonObjectRequest.get("id_payment_mean").getAsLong();
                            ArrayList<CashFundHistoryDialog.CashFundHistory> movements = GetCashflowHistoryTask.get(ctx, id_payment_mean);
                            JsonArray jsonArrayList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(movements).getAsJsonArray();
                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.add("list", jsonArrayList);
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "stock": {
                            // Both "only_minimum" and "id_product" are required; the third
                            // argument is fixed to false.
                            ArrayList stock = MyApplication.getInstance().getDatabase().stockModelHelper.getCurrent(jsonObjectRequest.get("only_minimum").getAsBoolean(), jsonObjectRequest.get("id_product").getAsLong(), false);
                            JsonArray jsonArrayList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(stock).getAsJsonArray();
                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.add("list", jsonArrayList);
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                            break;
                        // Checks whether any of the requested locations for the given sale method
                        // is already taken by a note, passing the client's own "id_note" along. A
                        // positive result is the id of that note, which is returned in full;
                        // otherwise the response is null.
                        case "table":
                            long id_sale_method = jsonObjectRequest.get("id_sale_method").getAsLong();

                            ArrayList<Integer> locations = new ArrayList<>();
                            // Each entry of "locations" must be an integer.
                            for (int i = 0; i < jsonObjectRequest.getAsJsonArray("locations").size(); i++)
                                locations.add(jsonObjectRequest.getAsJsonArray("locations").get(i).getAsInt());

                            long id_note = jsonObjectRequest.get("id_note").getAsLong();
                            long isset_table = MyApplication.getInstance().getDatabase().sharedNoteAttributeHelper.issetTable(id_sale_method, locations, id_note);
                            NoteTicket tableExistNoteTicket = null;
                            if (isset_table > 0)
                                tableExistNoteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(isset_table);
                            JsonObject tableExist = null;
                            if (tableExistNoteTicket != null)
                                tableExist = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(tableExistNoteTicket).getAsJsonObject();

                            jsonObjectGlobalResponse.add("response", tableExist);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                            break;
                        case "kitchen_history": {
                            long idnote = jsonObjectRequest.get("id").getAsLong();
                            // Reads the kitchen history of the note in "id", passing 10 as the
                            // second argument, and returns it with its count.
                            ArrayList<KitchenHistory> history = MyApplication.getInstance().getDatabase().kitchenTracingHelper.getByIDNote(idnote, 10);

                            JsonArray kitchenHistory = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(history).getAsJsonArray();
                            JsonObject jsonObjectResponse1 = new JsonObject();
                            jsonObjectResponse1.add("list", kitchenHistory);
                            jsonObjectResponse1.addProperty("count", history.size());
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse1);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                        }
                        break;
                        case "notes_per_vendor": {
                            Debug.d(TAG, "get notes is called "+conn.toString());
                            // Like "notes", this resets the device's tracked note to -99, with no
                            // unlock broadcast.
                            deviceMultipos.idNote = -99;

                            // The vendor list is copied into an ArrayList before Gson turns it
                            // into an array.
                            List noteTickets =  new ArrayList<>(GetNotesPerVendor.Companion.createListNoteTicketWaitingPerVendor(ctx));
                            JsonArray jsonArrayTickets = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(noteTickets).getAsJsonArray();

                            JsonObject jsonObjectResponse = new JsonObject();
                            jsonObjectResponse.add("list", jsonArrayTickets);
                            jsonObjectResponse.addProperty("count", noteTickets.size());
                            jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                            sendToDevice(conn, jsonObjectGlobalResponse);
                            Debug.d(TAG, "get notes is finished "+conn.toString());
                        }
                        break;
                    }
                break;
                case "add":
                    Debug.d(TAG, "case add");

                    // type is the local declared in the "get" case; all cases of a switch share
                    // one scope, so here it is only assigned.
                    type = jsonObjectRequest.get("type").getAsString();
                    if (type.equals("note")) {
                        // Notes can be added only while a service exists and is open; otherwise
                        // the client gets ERR_SERVICE_CLOSED.
                        if (ServiceManager.getInstance().getCurrent()!=null && ServiceManager.getInstance().getCurrent().isOpened()) {
                            String noteString = jsonObjectRequest.get("note").toString();

                            Debug.d(TAG, "nnoteString = " + noteString);

                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            NoteTicket note = gson.fromJson(noteString, NoteTicket.class);

                            Debug.d(TAG, "note = " + note.toString());

                            // The submitted note is removed from the echoed request, so the reply
                            // does not send the whole note back; the stored version is returned
                            // under "response" instead.
                            jsonObjectRequest.remove("note");

                            // A brand-new note (idNote 0) is refused with ERR_SERVICE_EXCEEDED
                            // when the country sets an hour periodicity and the day's opening has
                            // gone past it. The check is skipped in debug builds, and edits to
                            // existing notes are never refused by it.
                            if (note.idNote == 0
                                    && !Debug.debug
                                    && CountrySpecification.Companion.haveHourPeriodicity() > 0
                                    && MyApplication.getInstance().getDatabase().serviceHelper.getDateOpenedOfADay(ServiceManager.getInstance().getCurrent().getDate()).exceedHourPeriodicity(CountrySpecification.Companion.haveHourPeriodicity())) {

                                JsonObject jsonObjectGlobalResponse2 = new JsonObject();
                                JsonObject jsonObjectError = new JsonObject();
                                jsonObjectError.addProperty("code", BroadcastMultiPosClient.ERR_SERVICE_EXCEEDED);
                                jsonObjectError.addProperty("message", ctx.getString(R.string.error_exceeded_periodicity));
                                jsonObjectGlobalResponse2.add("error", jsonObjectError);
                                sendToDevice(conn, jsonObjectGlobalResponse2);
                                return;
                            }

                            // Stays 0 when a ticket is created from a note that already has a
                            // ticket number; that path reads its reply by idTicket instead.
                            long id_note = 0;
                            // A note's client not yet known locally by its cloud id is inserted
                            // first, so the note can refer to it.
                            if (note.getClient() != null) {
                                Debug.d(TAG, "note.getClient()");
                                if (MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(note.getClient().getId()) == null) {
                                    MyApplication.getInstance().getDatabase().clientHelper.insert(note.getClient());
                                }
                            }

                            // Editing an existing note without "informations" makes this device
                            // its holder, the same as loading it with block_note.
                            if (note.idNote > 0 && !jsonObjectRequest.has("informations"))
                                deviceMultipos.idNote = note.idNote;

                            // With "informations" only the note's information fields are updated;
                            // the level-based insert below is skipped.
                            if (note.idNote > 0 && jsonObjectRequest.has("informations")) {
                                id_note = note.idNote;
                                MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNoteInformations(note);
                            } else {
                                note.setService(ServiceManager.getInstance().getCurrent());
                                // "prepare_note" also queues a kitchen preparation print for the
                                // note through the print service, before the note is stored.
                                if (jsonObjectRequest.has("prepare_note") && jsonObjectRequest.getAsJsonPrimitive("prepare_note").getAsBoolean()) {
                                    PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), service -> service.prepare(PrintingTaskType.PREPARE, note));
                                }

                                // A level above PAYABLE turns the note into a ticket. If it has no
                                // ticket number yet, it is first stored as a shared note, then
                                // inserted as a ticket, and a ticket sync is started.
                                if (note.level > NoteTicket.PAYABLE) {
                                    if (note.getTicketNumber()<=0) {
                                        id_note = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, note);
                                        // A failed shared insert ends the request with the
                                        // echo-only reply and no "response", so the client can
                                        // tell nothing was stored.
                                        if (id_note<=0) {
                                            //  unable to insert the shared note
                                            sendToDevice(conn, jsonObjectGlobalResponse);
                                            return;
                                        }
                                    }

                                    MyApplication.getInstance().getDatabase().noteHelper.insert(ctx, note, true);

                                    note.idTicket = note.idTicket;
                                    // The ticket sync opens a network connection, so it runs on
                                    // its own thread and the reply is not held up by it.
                                    Thread thread = new Thread(() -> _TicketSync.send(ctx, new MyHttpConnection(ctx), null));
                                    thread.start();
                                } else {
                                    // A note at or below PAYABLE is stored as a shared note; the
                                    // new id is written into the note and the device now holds it.
                                    id_note = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, note);
                                    if (id_note<=0) {
                                        sendToDevice(conn, jsonObjectGlobalResponse);
                                        return;
                                    }
                                    note.idNote = id_note;
                                    deviceMultipos.idNote = id_note;
                                }
                            }

                            // The reply is read back from the database, the ticket by idTicket or
                            // the shared note by id_note, so the client gets the stored values
                            // rather than its own submission.
                            if (note.level > NoteTicket.PAYABLE) {
                                NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(note.idTicket);
                                if (noteTicket != null)
                                    jsonObjectGlobalResponse.add("response", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(noteTicket).getAsJsonObject());
                            } else {
                                NoteTicket noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id_note);
                                if (noteTicket != null)
                                    jsonObjectGlobalResponse.add("response", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(noteTicket).getAsJsonObject());
                            }

                            // "unlock_note" releases this device's tracked note, broadcasting the
                            // unlock, before the reply goes out.
                            if (jsonObjectRequest.has("unlock_note") && jsonObjectRequest.getAsJsonPrimitive("unlock_note").getAsBoolean())
                                unlockNote(deviceMultipos);

                            sendToDevice(conn, jsonObjectGlobalResponse);

                            // All other clients are told the notes changed, after the requester
                            // has its reply.
                            dispatch_notify_notes();
                        } else {
                            JsonObject jsonObjectGlobalResponse2 = new JsonObject();
                            JsonObject jsonObjectError = new JsonObject();
                            jsonObjectError.addProperty("code", BroadcastMultiPosClient.ERR_SERVICE_CLOSED);
                            jsonObjectError.addProperty("message", ctx.getString(R.string.error_open_service));
                            jsonObjectGlobalResponse2.add("error", jsonObjectError);
                            sendToDevice(conn, jsonObjectGlobalResponse2);
                        }
                    } else if (type.equals("movement")) {
                        // Records a cash movement and reports the cash fund of its payment mean
                        // before and after the insert, so the client can show the change; for a
                        // fund of 100 the reply reads old_value 100 and new_value whatever the
                        // fund holds after the insert.
                        String movement_str = jsonObjectRequest.get("movement").toString();

                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        Movement _movement = gson.fromJson(movement_str, Movement.class);

                        JsonObject jsonObjectResponse = new JsonObject();
                        float old_value = MyApplication.getInstance().getDatabase().cashFundHelper.get(_movement.getPaymentMean().getId());

                        // -99L is passed as the first argument, and the returned id is set on the
                        // movement before it is sent back.
                        long id = MyApplication.getInstance().getDatabase().paymentHelper.insert(ctx, -99L, _movement, true);
                        _movement.setId(id);

                        float new_value = MyApplication.getInstance().getDatabase().cashFundHelper.get(_movement.getPaymentMean().getId());
                        jsonObjectResponse.addProperty("old_value", old_value);
                        jsonObjectResponse.addProperty("new_value", new_value);
                        jsonObjectResponse.add("movement", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(_movement).getAsJsonObject());

                        jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                        sendToDevice(conn, jsonObjectGlobalResponse);
                    } else if (type.equals("order_payments")) {
                        long id_order = jsonObjectRequest.get("id_order").getAsLong();

                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        // A TypeToken is needed because PaymentArrayList is a collection type
                        // whose element type Gson cannot infer from the class alone.
                        PaymentArrayList movements = gson.fromJson(jsonObjectRequest.getAsJsonArray("movements").toString(), new TypeToken<PaymentArrayList>() {
                        }.getType());

                        // The reply is built in these overrides, with code 1 on success and -1 on
                        // error, so it reaches the client later, after this handler has returned;
                        // the error code itself is not forwarded.
                        InsertOrderPaymentTask insertOrderPaymentTask = new InsertOrderPaymentTask(ctx, null) {
                            @Override
                            public void onSuccess() {
                                JsonObject jsonObjectResponse = new JsonObject();
                                jsonObjectResponse.addProperty("code", 1);
                                jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                                sendToDevice(conn, jsonObjectGlobalResponse);
                            }

                            @Override
                            public void onError(int code) {
                                JsonObject jsonObjectResponse = new JsonObject();
                                jsonObjectResponse.addProperty("code", -1);
                                jsonObjectGlobalResponse.add("response", jsonObjectResponse);
                                sendToDevice(conn, jsonObjectGlobalResponse);
                            }
                        };
                        // The insert runs through Observable.fromCallable, and its result is
                        // handed to the task's onPostExecute, whose overridden callbacks above
                        // send the reply.
                        Observable.Companion.fromCallable(() -> insertOrderPaymentTask.insert(id_order, movements), result -> {
                            insertOrderPaymentTask.onPostExecute(result);
                            return null;
                        });
                    } else if (type.equals("justificatif")) {
                        // Each item of "items" is parsed, stored through
                        // justificatifSignatureHelper and attached to the ticket, and the stored
                        // list is returned. For an unknown ticket, the reply is only the echo.
                        NoteTicket note = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObjectRequest.get("id_ticket").getAsLong());
                        if (note != null) {
                            Debug.d(TAG, "justificatif GsonBuilder");
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            JsonArray array = jsonObjectRequest.getAsJsonArray("items");
                            note.setJustificatifs(new ArrayList<>());
                            for (int i = 0; i < array.size(); i++) {
                                Debug.d(TAG, "items.size " + array.size());
                                Justificatif justificatif = gson.fromJson(array.get(i).getAsJsonObject().toString(), Justificatif.class);
                                MyApplication.getInstance().getDatabase().justificatifSignatureHelper.insert(ctx, justificatif);
                                Debug.d(TAG, "justificatif");
                                note.getJustificatifs().add(justificatif);
                            }
                            jsonObjectGlobalResponse.add("response", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(note.getJustificatifs()).getAsJsonArray());
                        }
                        sendToDevice(conn, jsonObjectGlobalResponse);
                    }
                break;
                case "unlock":
                    // Releases this device's held note, replies with the echo, then tells all
                    // clients the notes changed.
                    String _type = jsonObjectRequest.get("type").getAsString();
                    if (_type.equals("note")) {
                        unlockNote(deviceMultipos);

                        sendToDevice(conn, jsonObjectGlobalResponse);

                        dispatch_notify_notes();
                    }
                break;
                case "delete":
                    // _type was declared in the "unlock" case; switch cases share one scope, so it
                    // is reused here.
                    _type = jsonObjectRequest.get("type").getAsString();
                    if (_type.equals("note")) {
                        jsonObjectGlobalResponse.add("response", new JsonObject());

                        // The removal needs both "id_note" and "r_note"; the reply carries an
                        // empty object once it has run.
                        MyApplication.getInstance().getDatabase().sharedNoteHelper.remove(jsonObjectRequest.get("id_note").getAsLong(), jsonObjectRequest.get("r_note").getAsString());

                        sendToDevice(conn, jsonObjectGlobalResponse);

                        dispatch_notify_notes();
                    }
                break;
                case "join":
                    // Joins note "from" into note "to", either whole or only the chosen details.
                    if ("note".equals(jsonObjectRequest.get("type").getAsString())) {
                        long from = jsonObjectRequest.get("from").getAsLong();
                        long to = jsonObjectRequest.get("to").getAsLong();
                        ArrayList<OrderDetail> items = null;
                        // Only details of "from" whose ids appear in "itemsDetails" are taken. For
                        // example, ids [5, 9] against details 5, 7 and 9 give items 5 and 9. An
                        // empty array leaves items null. A missing array makes the call fail, and
                        // the catch also leaves items null. In both cases the whole note is
                        // joined.
                        try {
                            JsonArray itemsIDArray = jsonObjectRequest.getAsJsonArray("itemsDetails");
                            //  item is selected
                            if (itemsIDArray.size() > 0) {
                                items = new ArrayList<>();
                                //  for each detail to join
                                for (OrderDetail detail : MyApplication.getInstance().getDatabase().sharedNoteDetailHelper.getDetails(from, 0L))
                                    //  check if detail to join and add from ID array
                                    for (int j = 0; j < itemsIDArray.size(); j++) {
                                        if (itemsIDArray.get(j).getAsLong() == detail.getId()) {
                                            //  add item
                                            items.add(detail);
                                            break;
                                        }
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The helper's result code goes back to the client unchanged under "code".
                        int result = items != null ? MyApplication.getInstance().getDatabase().sharedNoteHelper.joinItems(ctx, from, to, items) : MyApplication.getInstance().getDatabase().sharedNoteHelper.join(ctx, from, to);

                        JsonObject o1 = new JsonObject();
                        o1.addProperty("code", result);
                        jsonObjectGlobalResponse.add("response", o1);
                        sendToDevice(conn, jsonObjectGlobalResponse);

                        dispatch_notify_notes();
                    }
                    break;
                case "transfer":
                    _type = jsonObjectRequest.get("type").getAsString();

                    switch (_type) {
                        // The only transfer handled is "operator"; it moves the given note from
                        // the old operator to the new one and always replies with code 1.
                        case "operator":
                            long id_old_operator = jsonObjectRequest.get("old_operator").getAsLong();
                            long id_new_operator = jsonObjectRequest.get("new_operator").getAsLong();
                            long id_note = jsonObjectRequest.get("id_note").getAsLong();
                            MyApplication.getInstance().getDatabase().sharedNoteHelper.updateOperator(id_old_operator, id_new_operator, id_note);

                            JsonObject o = new JsonObject();
                            o.addProperty("code", 1);
                            jsonObjectGlobalResponse.add("response", o);
                            sendToDevice(conn, jsonObjectGlobalResponse);

                            dispatch_notify_notes();
                            break;
                    }
                    break;
                default:
                    // Any other action is re-parsed with org.json and answered by APIDispatcher,
                    // whose result is sent as it is.
                    sendToDevice(conn, decript(conn, data));
                    break;
            }
        }
    }
    
    /**
     * Handles "print" requests; nothing is sent back. "what" is read first, and the rest runs in
     * the callback given to startService, which receives the print service. Most types need
     * "printer", a signature matched by getPrinter, and queue a PrintingTask on that printer's
     * device. A job is dropped without notice when its printer or its note cannot be found.
     */
    private void casePrint(JsonObject jsonObjectRequest, WebSocket conn){
        Debug.d(TAG, "case print");

        int what = jsonObjectRequest.get("what").getAsInt();

        PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), service -> {

            // "quantity" defaults to 1 copy.
            int quantity = jsonObjectRequest.has("quantity") ? jsonObjectRequest.get("quantity").getAsInt() : 1;
            // Preparation and reclaim slips go to printPrepare, which resolves its own printer
            // list from the request.
            if (what == PrintingTaskType.RECLAM || what == PrintingTaskType.PREPARE) {
                printPrepare(jsonObjectRequest, conn, what, quantity);

            } else if (what == PrintingTaskType.ORDER_KITCHEN) {
                // The printer is found among the service's printers by signature; only local,
                // non-multiple printers match.
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);

                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                Order order = gson.fromJson(jsonObjectRequest.getAsJsonObject("order").toString(), new TypeToken<Order>(){}.getType());

                if (order!=null && printer!=null) {
                    Debug.d(TAG, "order != null && printer != null");
                    // Kitchen orders are handed to the print service instead of being queued here
                    // directly.
                    service.orderPrepare(order, printer);
                }

            } else if (what == PrintingTaskType.ORDER) {
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);

                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                Order order = gson.fromJson(jsonObjectRequest.getAsJsonObject("order").toString(), new TypeToken<Order>(){}.getType());

                if (order!=null && printer!=null) {
                    Debug.d(TAG, "order != null && printer != null");
                    // Order prints always use 1 copy, whatever "quantity" says.
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.ORDER, order, 1));
                }
            } else if (what == PrintingTaskType.TICKET) {
                Debug.d(TAG, "what == PrintingTask.TICKET");
                NoteTicket noteTicket = null;
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);

                // If both ids are sent, the ticket wins, because it is looked up second and
                // overwrites the note.
                if (jsonObjectRequest.has("id_note"))
                    noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(jsonObjectRequest.get("id_note").getAsLong());
                if (jsonObjectRequest.has("id_ticket"))
                    noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObjectRequest.get("id_ticket").getAsLong());

                if (noteTicket!=null && printer!=null)
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.TICKET, noteTicket, quantity));
            } else if (what == PrintingTaskType.WAITING_NOTE) {
                Debug.d(TAG, "what == PrintingTask.WAITING_NOTE");
                NoteTicket noteTicket = null;
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);

                if (jsonObjectRequest.has("id_note"))
                    noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(jsonObjectRequest.get("id_note").getAsLong());
                if (jsonObjectRequest.has("id_ticket"))
                    noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObjectRequest.get("id_ticket").getAsLong());

                if (noteTicket!=null && printer!=null) {
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.WAITING_NOTE, noteTicket, quantity));
                }
            } else if (what == PrintingTaskType.CONTREMARQUE) {
                Debug.d(TAG, "what == PrintingTask.CONTREMARQUE");
                NoteTicket noteTicket = null;
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);

                // A contremarque is printed only from a ticket; without "id_ticket", nothing is
                // queued.
                if (jsonObjectRequest.has("id_ticket"))
                    noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObjectRequest.get("id_ticket").getAsLong());

                if (noteTicket!=null && printer!=null)
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CONTREMARQUE, noteTicket, quantity));
            } else if (what == PrintingTaskType.JUSTIFICATIF) {
                Debug.d(TAG, "what == PrintingTask.JUSTIFICATIF");
                NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObjectRequest.get("id_ticket").getAsLong());
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);

                if (noteTicket!=null && printer!=null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // The justificatifs come from the ticket the client sent, while the rest of
                    // the ticket comes from the database.
                    NoteTicket calledNote = gson.fromJson(jsonObjectRequest.getAsJsonObject("ticket").toString(), new TypeToken<NoteTicket>(){}.getType());

                    noteTicket.setJustificatifs(calledNote.getJustificatifs());

                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.JUSTIFICATIF, noteTicket));
                }
            } else if (what == PrintingTaskType.KITCHEN_MESSAGE) {
                Debug.d(TAG, "what == PrintingTask.KITCHEN_MESSAGE");
                NoteTicket noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(jsonObjectRequest.get("id_note").getAsLong());
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);
                String message = jsonObjectRequest.get("message").getAsString();

                if (noteTicket!=null && printer!=null) {
                    // The kitchen message is printed as a Prepare slip built from the note, the
                    // printer's name and its reclaim-light flag, with the client's text added.
                    Prepare prepare = new Prepare(ctx, noteTicket, printer.device.name, printer.device.isReclamLight());
                    prepare.setMessage(message);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.KITCHEN_MESSAGE, prepare, quantity));
                }
            } else if (what == PrintingTaskType.PREPARE_REPRINT){
                // Reprints one stored kitchen history entry by its "id"; an unknown id prints
                // nothing.
                KitchenHistory history = MyApplication.getInstance().getDatabase().kitchenTracingHelper.getByID(jsonObjectRequest.get("id").getAsLong());
                if (history != null)
                    service.reprint(history);
            } else if (what == PrintingTaskType.CB_RECEIPT){
                // The card receipt text arrives already formatted in "message" and is printed as
                // it is.
                String data = jsonObjectRequest.get("message").getAsString();
                String printer_signature = jsonObjectRequest.get("printer").getAsString();
                DevicePrinter printer = getPrinter(service.getPrinters(), printer_signature);
                if (printer != null)
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CB_RECEIPT, data));
            }
        });
    }

    /**
     * Prints preparation or reclaim slips for a note. The note is found by "id_note" in the shared
     * notes, or else by "id_ticket" in the tickets; note that here id_note takes precedence,
     * unlike the TICKET case. Without a note, nothing happens. Optional "cancellations" replace
     * the note's cancellation list. The printer list is then resolved, and all jobs go to
     * service.prepare in one call.
     */
    private void printPrepare(JsonObject jsonObjectRequest, WebSocket _connexion, int what, int number){
        Debug.d(TAG, "what == PrintingTask.PREPARE");

        NoteTicket note = null;
        if (jsonObjectRequest.has("id_note")) {
            long id_note = jsonObjectRequest.get("id_note").getAsLong();
            note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id_note);
        } else if (jsonObjectRequest.has("id_ticket")) {
            long id_ticket = jsonObjectRequest.get("id_ticket").getAsLong();
            note = MyApplication.getInstance().getDatabase().noteHelper.get(id_ticket);
        }

        if (note==null)
            return;

        if (jsonObjectRequest.has("cancellations")) {
            Debug.d(TAG, "has cancellations");
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            note.setCancellations(gson.fromJson(jsonObjectRequest.getAsJsonArray("cancellations").toString(), new TypeToken<ArrayList<OrderDetail>>(){}.getType()));
        }

        // A JSON null for "printers" means nothing is printed.
        if (!jsonObjectRequest.get("printers").isJsonNull()) {
            JsonArray printers = jsonObjectRequest.get("printers").getAsJsonArray();
            ArrayList<DevicePrinter> devicePrintersToPrint = new ArrayList<>();

            NoteTicket finalNote = note;
            PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), service -> {
                for (int i = 0; i < printers.size(); i++) {
                    // The access values are seen from the client's side. A printer the client
                    // calls "Distant" is one of this server's own printers, so it is looked up
                    // locally by signature and name and marked Local. Entries with any other
                    // access value are skipped.
                    if (printers.get(i).getAsJsonObject().getAsJsonObject("device").get("access").getAsString().equals("Distant")) {
                        DevicePrinter devicePrinter = getThePrinter(service.getPrinters(),
                                printers.get(i).getAsJsonObject().get("signature").getAsString(),
                                printers.get(i).getAsJsonObject().getAsJsonObject("device").get("name").getAsString());
                        if (devicePrinter != null) {
                            devicePrinter.device.access = AccessMode.Local.toString();
                            devicePrintersToPrint.add(devicePrinter);
                        }
                    } else if (printers.get(i).getAsJsonObject().getAsJsonObject("device").get("access").getAsString().equals("Local")) {
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        DevicePrinter devicePrinter = gson.fromJson(printers.get(i).getAsJsonObject().toString(), DevicePrinter.class);
                        devicePrinter.device.access = AccessMode.Distant.toString();
                        devicePrinter.conn = _connexion;
                        Debug.d(TAG, "getPrinter pocket");
                        Debug.d(TAG, devicePrinter.signature);
                        devicePrintersToPrint.add(devicePrinter);
                    }
                }
                // what, the note, the copy count and the resolved printers go to the print service
                // together; the list may be empty if no entry matched.
                service.prepare(what, finalNote, number, devicePrintersToPrint);
            });
        }
    }

    /**
     * Releases the note a device holds. The unlock is broadcast only when the device holds a real
     * note (idNote above 0); the tracked id is always reset to -99 afterwards.
     */
    public void unlockNote(DeviceMultipos deviceMultipos){
        if (deviceMultipos.idNote>0)
            dispatch_lock_note(deviceMultipos.idNote, false);
        deviceMultipos.idNote = -99;
    }

    /**
     * Returns the first local printer whose signature and name both match, or null. Used for the
     * client's "Distant" printers, where the signature alone may not be enough.
     */
    public static DevicePrinter getThePrinter(ArrayList<DevicePrinter> printers, String signature, String name){
        for (DevicePrinter printer : printers)
            if (printer.device.isAccessLocal() && printer.signature.equals(signature) && printer.device.name.equals(name))
                return printer;
        return null;
    }

    /**
     * Returns the first local printer with this signature that is not a multiple printer, or null;
     * printers flagged isMultiple are never chosen by signature alone.
     */
    public static DevicePrinter getPrinter(ArrayList<DevicePrinter> printers, String signature){
        Debug.d(TAG, "getPrinter signature = "+signature);
        for (DevicePrinter printer : printers){
            Debug.d(TAG, "printer.signature = "+printer.signature);
            if (!printer.isMultiple && printer.device.isAccessLocal() && printer.signature.equals(signature))
                return printer;
        }
        return null;
    }

    @Override
    public void onMessage( WebSocket conn, ByteBuffer blob ) {
        Debug.d(TAG, "onMessage blob");

        // Binary frames come from "multipos" clients, which compress what they send; the
        // decompressed text then follows the same routing as a text frame.
        String data = DataCompression.INSTANCE.decompressToString(blob.array());
        decryptResponse(conn, data);
    }

    /**
     * Re-parses the raw text with org.json, because APIDispatcher takes a JSONObject. A
     * JSONException is logged and null is returned.
     */
    private JSONObject decript(WebSocket _connexion, String data) {
        try {
            JSONObject jsonObjectRequest = new JSONObject(data);
            return new APIDispatcher(ctx).get(_connexion, jsonObjectRequest);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException "+e.getMessage());
        }
        return null;
    }

    private void writeLog(String data){
        // Every server event goes through Debug.traceLog with this class's tag, so all lifecycle
        // and send-failure entries can be found together in the trace log.
        Debug.traceLog(ctx, TAG, data);
    }
}
