package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.datas.Order;
import com.evvador.http.SynchronizationTest;
import com.evvador.manager.OrderMailManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/** The orders screen's prompts that start with no text. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    @Test
    public void theSearchAndTheMailOfAClientWithoutMailOpenTheirPrompts() throws Exception {
        TestTill.open();
        JsonObject catalogue = ScreensTest.catalogue();
        JsonObject client = catalogue.getAsJsonObject("/clients").getAsJsonArray("list").get(0).getAsJsonObject();
        client.addProperty("mail", "");
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY, catalogue)) {
            OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
            shadowOf(screen).clickMenuItem(R.id.action_search);
            assertEquals("", prompted());

            Order order = new Order("{id:7,credit_fidelity_amount:'0',details:[],client:" + client + "}");
            assertEquals("", order.getClient().getMail());
            new OrderMailManager(screen, order).sendMail();
            assertEquals("", prompted());
        }
    }

    /** The text of the prompt now shown. */
    private static String prompted() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((EditText) dialog.findViewById(R.id.editText1)).getText().toString();
    }
}
