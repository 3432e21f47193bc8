package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.dialogs.OrderSavedDialog;
import com.evvador.http.SynchronizationTest;
import com.evvador.tools.Tools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/**
 * An order taken for a client on the order screen and saved on the back office, which gives it
 * its reference and the link of its page: the saved dialog prints that page on A4. Saved again,
 * it stays one order, which the orders screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOrderActivityTest {

    /**
     * LastWebView is installed for this test so the off-screen web view that A4 printing loads can
     * be read back.
     */
    @Test
    @Config(shadows = TestTill.LastWebView.class)
    public void anOrderOfTwoItemsIsPostedWithTheTotalsOnScreen() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        JsonObject catalogue = ScreensTest.catalogue();
        // The catalogue's first client is inserted into the local database before the screen
        // starts.
        db.clientHelper.insert(new JSONObject(catalogue.getAsJsonObject("/clients").getAsJsonArray("list").get(0).toString()));
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY, catalogue)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeOrderActivity.class).putExtra("SALE_METHOD", TestTill.SALE_METHOD);
            TakeOrderActivity screen = Robolectric.buildActivity(TakeOrderActivity.class, intent).setup().get();
            // the client the screen asks for first, as its chooser hands it back: the order is saved, then reloaded by its id
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("CLIENT", 21L));
            // The wait also ends on isFinishing, so a screen that closes instead of saving stops
            // the wait at once and fails the id check below.
            SynchronizationTest.await(() -> screen.getTicketToEdit().idTicket > 0 || screen.isFinishing());
            // The back office assigns the id; the screen's ticket must carry that same id.
            long id = backend.list("/orders").get(0).getAsJsonObject().get("id").getAsLong();
            assertEquals(id, screen.getTicketToEdit().idTicket);
            screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA), true, 1, 0);
            screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.BURGER), true, 1, 0);
            // 2.50 + 9.00 = 11.50, formatted by Tools.roundDecimals and followed by the euro sign,
            // as the total view shows it.
            assertEquals(Tools.roundDecimals(screen, 11.5f) + "€", ((TextView) screen.findViewById(R.id.total_order)).getText().toString());

            screen.cash(null);
            SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() instanceof OrderSavedDialog);
            // The trailing space matches the id exactly, so that, for example, /orders/50 would
            // not count as /orders/5; together with the single stored order, this shows the second
            // save updated the order.
            assertTrue(backend.received.stream().anyMatch(request -> request.startsWith("POST /orders/" + id + " ")));
            assertEquals(1, backend.list("/orders").size());
            JsonObject order = backend.list("/orders").get(0).getAsJsonObject();
            assertEquals(11.5, order.get("total").getAsDouble(), 0.001);
            JsonArray lines = order.getAsJsonArray("details");
            assertEquals(2.5, lines.get(0).getAsJsonObject().get("price").getAsDouble(), 0.001);
            assertEquals(2.5, lines.get(0).getAsJsonObject().get("total_ttc").getAsDouble(), 0.001);
            assertEquals(9.0, lines.get(1).getAsJsonObject().get("total_ttc").getAsDouble(), 0.001);

            // The reference comes from the back office, not from the till.
            assertEquals("W-501", order.get("reference").getAsString());
            ShadowDialog.getLatestDialog().findViewById(R.id.printA4Button).performClick();
            assertEquals(order.get("link").getAsString(), TestTill.LastWebView.last.getLastLoadedUrl());
            // The page at the link starts with the reference, then the cola line as quantity, name
            // and price.
            assertTrue(TestTill.page(order.get("link").getAsString()).startsWith("W-501\n1 x COLA  2.5\n"));
            // Confirming the saved dialog finishes the order screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            assertTrue(screen.isFinishing());

            // the orders screen lists it among the day's orders, with its reference
            RecyclerView orders = Robolectric.buildActivity(OrdersActivity.class).setup().get().findViewById(R.id.ordersRecyclerView);
            // The orders screen is built after the order is saved; the wait ends once its list
            // holds exactly one order, and it is then laid out so that row 0 is bound.
            SynchronizationTest.await(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
            TestTill.layOut(orders);
            assertEquals("#W-501", ((TextView) orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewOrderReference)).getText().toString());
        }
    }

    /** The screen turns while the order's information is edited: the dialog closes, as back does. */
    @Test
    public void theOrderInformationDialogClosesWhenTheScreenTurns() throws Exception {
        TestTill.open();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeOrderActivity.class).putExtra("SALE_METHOD", TestTill.SALE_METHOD);
        ActivityController<TakeOrderActivity> screen = Robolectric.buildActivity(TakeOrderActivity.class, intent).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_comment_order);
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the dialog is not restored, just as back would dismiss it.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("OrderConfigurationDialog"));
    }
}
