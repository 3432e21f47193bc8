package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.preferences.LocalPreferenceManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.BackendServer;

/**
 * The screens' tests start behind the licence check: the till is logged in to the back-office
 * stand-in's account and synchronised from it.
 */
public final class ScreensTest {

    private ScreensTest() {
    }

    /** The stand-in's catalogue; the account also gives the client form its invoicing terms. */
    public static JsonObject catalogue() throws IOException {
        JsonObject catalogue = BackendServer.catalogue("stubs/devices/standins/backend-catalogue.json");
        catalogue.getAsJsonObject("/account").getAsJsonObject("object")
                .add("invoicing_terms", JsonParser.parseString("{customer_physical: [], customer_society: []}"));
        return catalogue;
    }

    /** The stand-in serving that catalogue, the till pointed at it, then synchronised from it. */
    public static BackendServer start(JsonObject catalogue) throws Exception {
        BackendServer backend = new BackendServer(0, catalogue);
        Context ctx = RuntimeEnvironment.getApplication();
        LocalPreferenceManager.getInstance(ctx).putString(MyHttpConnection.API_URL, "http://127.0.0.1:" + backend.getPort());
        ctx.getSharedPreferences("LAST_CONNECTION", Context.MODE_PRIVATE).edit().putString(LoginActivity.ID, "K-1001").commit();
        List<Integer> ends = new ArrayList<>();
        Synchronization.synchronizeAll(Robolectric.buildActivity(Activity.class).setup().get(),
                new Handler(Looper.getMainLooper(), msg -> msg.what == 11 || ends.add(msg.what)));
        await(() -> !ends.isEmpty());
        assertEquals(List.of(2), ends);
        return backend;
    }

    /** Runs the main looper until the condition holds (60 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
