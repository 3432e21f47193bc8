/*
 * Drives the link between two tills over a WebSocket on loopback. clientOf writes the shared-note
 * preferences before it creates MultiPosClientService and registers its binder with the
 * application, so that startMultiposClientservice binds to that service. In the first test, a bare
 * Java-WebSocket server plays the server till: it records the registration and closes the
 * connection on any other message, so an operator transfer ends in onError. The second test runs a
 * real MultiPosServerService on data synchronized from a local backend. It checks that a note
 * inserted through the client reaches the shared notes, and that a cash flow request returns only
 * the payment mean asked for.
 */
package com.evvador.multipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evvador.asynctask.multipos.GetCashflowTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.asynctask.multipos.TransferOperatorTask;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Service;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.manager.MovementDisplayManager;
import com.evvador.http.SynchronizationTest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standins.BackendServer;

/**
 * A client till sends a note to the server till over the WebSocket on loopback; the server saves
 * it among its shared notes and answers it back.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPosClientServiceTest {

    /**
     * Each is set only by the tests that use it, and tearDown skips the null ones.
     */
    private BackendServer backend;
    private ServiceController<MultiPosServerService> server;
    private ServiceController<MultiPosClientService> client;

    @After
    public void tearDown() {
        if (client != null) client.destroy();
        if (server != null) server.destroy();
        if (backend != null) backend.close();
    }

    /** The client service of a till whose server till is at this address, bound as the application binds it. */
    public static ServiceController<MultiPosClientService> clientOf(Context ctx, String serverTill) {
        // serverTill may carry a port as "host:port", as the drop test passes it; the other test
        // writes a bare host.
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, true);
        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, serverTill);
        ServiceController<MultiPosClientService> client = Robolectric.buildService(MultiPosClientService.class).create();
        // Robolectric does not start services on bindService by itself; this registers the created
        // service's binder under its ComponentName so that the application's bind is answered with
        // it.
        shadowOf(MyApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, MultiPosClientService.class), client.get().onBind(null));
        MyApplication.getInstance().startMultiposClientservice();
        // Runs the main looper's pending work so that the bind is delivered before the controller
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    /** The server till goes away while it is asked to transfer an operator's notes: the task ends in onError. */
    @Test
    public void anOperatorTransferThatTheServerTillDropsEndsInError() throws Exception {
        // Synchronized because the WebSocket server thread and the task callbacks add to it while
        // the test thread polls and removes.
        List<String> ends = Collections.synchronizedList(new ArrayList<>());
        WebSocketServer serverTill = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onMessage(WebSocket conn, String message) {
                // The registration message is only recorded; any other message, here the transfer
                // request, closes the connection at once.
                if (message.contains("\"register\"")) ends.add("registered");
                else conn.close();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        serverTill.start();
        // Port 0 lets the system choose a free port; this waits until the bound port can be read.
        SynchronizationTest.await(() -> serverTill.getPort() > 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = clientOf(activity, "127.0.0.1:" + serverTill.getPort());
        // remove both waits for the registration and consumes it, leaving ends empty for the
        // task's outcome.
        SynchronizationTest.await(() -> ends.remove("registered"));
        new TransferOperatorTask(null) {
            @Override
            public void onSuccess() {
                ends.add("success");
            }

            @Override
            public void onError() {
                ends.add("error");
            }
        }.launch(activity, new UserLog(1), new UserLog(2), null);
        // Waits for either callback; the assertion then requires exactly one "error" and no
        // "success".
        SynchronizationTest.await(() -> !ends.isEmpty());
        serverTill.stop();
        assertEquals(List.of("error"), ends);
    }

    @Test
    public void aNoteFromAClientTillReachesTheServerTill() throws Exception {
        backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shop's data comes from synchronizing with the local backend; the note below uses its
        // sale method 1 and operator 1.
        assertEquals(2, SynchronizationTest.synchronize(activity));
        _MainDatabaseHelper database = MyApplication.getInstance().getDatabase();
        // Uses today's date and the current time from Tools, unlike the fixed-date service given
        // to the note below.
        database.serviceHelper.insert(new Service(0, Tools.today(), 1, Tools.now(), null, true, 0f, 0f, false, 0));

        // Start flags 0, start id 1.
        server = Robolectric.buildService(MultiPosServerService.class).create().startCommand(0, 1);
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, true);
        // Here the address is a bare host with no port, unlike the one clientOf receives.
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "127.0.0.1");
        client = Robolectric.buildService(MultiPosClientService.class).create();
        shadowOf(MyApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MultiPosClientService.class), client.get().onBind(null));
        // This repeats clientOf without idling the looper; the wait below watches the server's
        // connection list instead.
        MyApplication.getInstance().startMultiposClientservice();
        SynchronizationTest.await(() -> server.get().getConns().size() == 1);
        // the client reconnects, as the home screen's retry does; the link it replaces reports no error
        WebSocket first = server.get().getConns().get(0);
        client.get().startSocket();
        // Both conditions must hold: the first link gone and exactly one left, so it was replaced,
        // not added to.
        SynchronizationTest.await(() -> !server.get().getConns().contains(first) && server.get().getConns().size() == 1);

        MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, database.logHelper.get(1));
        NoteTicket note = NoteTicket.newInstance(activity, new Service(-99, "2024-03-01", 1, "2024-03-01 11:00:00", null, true, 0f, 0f, false, 0),
                database.saleMethodHelper.get(1), false);
        NoteTicket[] saved = new NoteTicket[1];
        new InsertNoteTask(null, false, false) {
            @Override
            public void onSuccess(NoteTicket noteTicket) {
                saved[0] = noteTicket;
            }

            @Override
            public void onError() {
            }
        }.launch(activity, note);
        // onError records nothing, so only onSuccess ends this wait.
        SynchronizationTest.await(() -> saved[0] != null);

        // The idNote handed back to the client must be found in the shared notes table.
        assertNotNull(database.sharedNoteHelper.get(saved[0].idNote));

        // the cash flow of one payment mean, asked of the server till, is that mean's alone
        ArrayList<ArrayList<MovementDisplayManager.MovementDisplayItem>> cashflow = new ArrayList<>();
        new GetCashflowTask() {
            @Override
            public void onSuccess(ArrayList<MovementDisplayManager.MovementDisplayItem> items) {
                cashflow.add(items);
            }

            @Override
            public void onError(String code) {
            }
        }.launch(activity, MovementConstant.CONSTANT_CHECK);
        SynchronizationTest.await(() -> !cashflow.isEmpty());
        // Exactly one item, and its payment mean is the one asked for.
        assertEquals(1, cashflow.get(0).size());
        assertEquals(MovementConstant.CONSTANT_CHECK, cashflow.get(0).get(0).getPaymentMean().getId());
        // Every broadcast sent with the client service's action is checked: none may carry "error"
        // in its json extra, the replaced link's included, and the json is the failure message.
        for (Intent sent : shadowOf(MyApplication.getInstance()).getBroadcastIntents())
            assertFalse(sent.getStringExtra("json"), MultiPosClientService.MY_CLIENT_SERVICE_INTENT.equals(sent.getAction()) && sent.getStringExtra("json").contains("\"error\""));
    }
}
