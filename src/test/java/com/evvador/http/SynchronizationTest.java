/*
 * Runs the till's synchronisation against a local BackendServer. Static helpers point the till's
 * API URL and login at that server, pump the main looper until a condition holds, and run
 * synchronizeAll until its end message; the note and ticket tests reuse them. Each test gets a
 * fresh server and activity and closes the server afterwards.
 */
package com.evvador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvador.R;
import com.evvador.activities.LoginActivity;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import standins.BackendServer;

/**
 * The synchronisation of the till against the back-office stand-in: the catalogue it serves
 * fills the local tables; an unreachable server, an unknown account and a refused licence take
 * the code's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

    /**
     * The account key the served catalogue knows; _NoteSyncTest and _TicketSyncTest log in with it
     * too.
     */
    public static final String USER_KEY = "K-1001";
    private BackendServer backend;
    private Activity activity;

    /** The stand-in with its catalogue, the till pointed at it and logged in as its account. */
    public static BackendServer startBackend(String userKey) throws IOException {
        return startBackend(userKey, BackendServer.catalogue("stubs/devices/standins/backend-catalogue.json"));
    }

    /** The same, serving the given catalogue. */
    public static BackendServer startBackend(String userKey, JsonObject catalogue) throws IOException {
        // Port 0 lets the server take any free port; getPort reports it so the API URL targets it.
        BackendServer backend = new BackendServer(0, catalogue);
        Context ctx = RuntimeEnvironment.getApplication();
        LocalPreferenceManager.getInstance(ctx).putString(MyHttpConnection.API_URL, "http://127.0.0.1:" + backend.getPort());
        // The key goes under LAST_CONNECTION, the same preference DatabaseTestLogin writes for its
        // login.
        ctx.getSharedPreferences("LAST_CONNECTION", Context.MODE_PRIVATE).edit().putString(LoginActivity.ID, userKey).commit();
        return backend;
    }

    /** Runs the main looper until the condition holds (60 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of 20 ms make the 60 s limit. Each round idles the main looper, so queued
        // handler messages run on this thread. A timeout ends the loop silently and leaves the
        // caller's assertion to fail.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message synchronizeAll ends with: 2 done, 47 or 50 failed. */
    public static int synchronize(Activity activity) throws InterruptedException {
        List<Integer> ends = new ArrayList<>();
        Synchronization.synchronizeAll(activity, new Handler(Looper.getMainLooper(), msg -> {
            // Messages with what 11 are not recorded; the first other one is the result. If none
            // arrives, ends.get(0) throws.
            if (msg.what != 11) ends.add(msg.what);
            return true;
        }));
        await(() -> !ends.isEmpty());
        return ends.get(0);
    }

    @Before
    public void setUp() throws IOException {
        backend = startBackend(USER_KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void synchronizeAllFillsTheTablesFromTheServer() throws Exception {
        // 2 is the successful end. Each helper then holds one record from the catalogue.
        assertEquals(2, synchronize(activity));
        _MainDatabaseHelper database = MyApplication.getInstance().getDatabase();
        List<String> paymentMeans = new ArrayList<>();
        for (PaymentMean paymentMean : database.paymentMeanHelper.get(false)) paymentMeans.add(paymentMean.getName());
        assertTrue(paymentMeans.contains("Card"));
        assertEquals("Lemonade", database.productHelper.get(12, false).getName());
        assertEquals("Eat in", database.saleMethodHelper.get(1).getName());
        assertEquals("Ada", database.clientHelper.getByCloudID(21).getFirstName());
        assertEquals(1, MyApplication.getPointOfSaleInfos().getId());

        // a client list the server fails to send leaves the till's clients as they were
        MyHttpConnection noClients = new MyHttpConnection(activity) {
            @Override
            public JSONObject apiFulleApps(Context context, String method, String path, Object params) {
                // Only /clients gets null; every other path goes through the real call.
                return path.equals("/clients") ? null : super.apiFulleApps(context, method, path, params);
            }
        };
        // A null client list makes execute throw, and the stored "Ada" is still found exactly
        // once.
        assertThrows(Exception.class, () -> _ClientSync.execute(activity, noClients, new Handler(Looper.getMainLooper()), true));
        assertEquals(1, database.clientHelper.get("Ada", 0, 0, 0, 0).size());
    }

    @Test
    public void anUnreachableServerEndsTheSynchronizationWith47() throws Exception {
        backend.close();
        assertEquals(47, synchronize(activity));
    }

    @Test
    public void aRefusalOrAnUnknownAccountTakeTheErrorPaths() throws Exception {
        List<Integer> ends = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> ends.add(msg.what));
        // the licence server refuses any licence: code 0
        Synchronization.operateNewAPI(activity, "ADD", "/licences/basic", handler, new JSONObject(), null);
        // Each call is awaited before the next, so the ends arrive in this order.
        await(() -> ends.size() == 1);
        // a key the server doesn't know: HTTP 401, no answer
        RuntimeEnvironment.getApplication().getSharedPreferences("LAST_CONNECTION", Context.MODE_PRIVATE).edit().putString(LoginActivity.ID, "K-unknown").commit();
        Synchronization.operateNewAPI(activity, "ADD", "/clients", handler, new JSONObject(), null);
        await(() -> ends.size() == 2);
        assertEquals(List.of(49, 47), ends);
    }

    /** A reservation that the server refuses, or that can't reach it, ends in onError with the server's or the local code. */
    @Test
    public void aRefusedReservationEndsInItsError() throws Exception {
        // A separate server on a free port answers every path with code -1, and the API URL is
        // pointed at it.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] refusal = "{\"code\":-1,\"message\":\"CODE_ERR_NOT_VALID\"}".getBytes();
            exchange.sendResponseHeaders(200, refusal.length);
            exchange.getResponseBody().write(refusal);
            exchange.close();
        });
        refusing.start();
        LocalPreferenceManager.getInstance(activity).putString(MyHttpConnection.API_URL, "http://127.0.0.1:" + refusing.getAddress().getPort());
        List<String> ends = new ArrayList<>();
        MakeReservationRequest.Companion.CallbackMakeReservation callback = new MakeReservationRequest.Companion.CallbackMakeReservation() {
            @Override
            public void onSuccess() {
                ends.add("success");
            }

            @Override
            public void onError(int code, String message) {
                ends.add(code + " " + message);
            }
        };
        new MakeReservationRequest(activity, new Booking("{id:5,client:{id:21}}"), callback).launch();
        await(() -> ends.size() == 1);
        // With the server stopped, the second launch can't connect, so onError gets -99 and the
        // app's error_internet_ok text instead of a server code.
        refusing.stop(0);
        new MakeReservationRequest(activity, new Booking("{id:5,client:{id:21}}"), callback).launch();
        await(() -> ends.size() == 2);
        assertEquals(List.of("-1 CODE_ERR_NOT_VALID", "-99 " + activity.getString(R.string.error_internet_ok)), ends);
    }
}
