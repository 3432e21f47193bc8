package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.IOException;

import com.evvador.http.SynchronizationTest;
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
        BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY, catalogue);
        assertEquals(2, SynchronizationTest.synchronize(Robolectric.buildActivity(Activity.class).setup().get()));
        return backend;
    }
}
