/*
 * Tests the stock screens on an account with the stock feature. The first serves two stock rows
 * and checks that StateStockActivity lists them by name in that order. The second logs an operator
 * in, enters a quantity for one product on EditStockActivity and checks what the backend receives
 * once the entry is validated.
 */
package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.http.SynchronizationTest;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StateStockActivityTest {

    /** The stand-in's catalogue for an account with the stock option. */
    private static JsonObject stockCatalogue() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        // The account's features list STOCK_GESTION, the feature the stock screens are tested with
        // here.
        catalogue.getAsJsonObject("/account").getAsJsonObject("object").add("features", JsonParser.parseString("[{name: 'STOCK_GESTION'}]"));
        return catalogue;
    }

    @Test
    public void theStateOfStockListsTheBackOfficeStock() throws Exception {
        JsonObject catalogue = stockCatalogue();
        // Two stock rows, served under "/stocks/1", listed in the order served.
        catalogue.add("/stocks/1", JsonParser.parseString("{list: [{n_product: 'Soup of the day', id_product: 11, stock: 4, minimum_stock: 5, date: '2024-05-02'},"
                + " {n_product: 'Lemonade', id_product: 12, stock: 30, minimum_stock: 5, date: '2024-05-02'}]}"));
        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            StateStockActivity screen = Robolectric.buildActivity(StateStockActivity.class).setup().get();
            RecyclerView list = screen.findViewById(android.R.id.list);
            // The list loads asynchronously; the test waits for both rows before laying it out.
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() == 2);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);

            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Soup of the day", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evvador.R.id.adapter_datas_title)).getText().toString());
            assertEquals("Lemonade", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.evvador.R.id.adapter_datas_title)).getText().toString());
        }
    }

    @Test
    public void aStockInputIsPostedByItsValidButton() throws Exception {
        JsonObject catalogue = stockCatalogue();
        // One operator whose profile asks for no password.
        catalogue.add("/user_logs", JsonParser.parseString("{list: [{id: 1, firstname: 'Jean', lastname: 'Dupont', is_default: 1, profile: {id: 1, name: 'Stock', is_default: 1, ask_password: 0, permissions: []}}]}"));
        try (BackendServer backend = ScreensTest.start(catalogue)) {
            // the operator logged in on the home screen
            MyApplication.getInstance().getUserLogManager().setLoggedOperator(RuntimeEnvironment.getApplication(), MyApplication.getInstance().getDatabase().logHelper.get(1));
            // The screen is opened with EDIT_MODE 1.
            EditStockActivity screen = Robolectric.buildActivity(EditStockActivity.class, new Intent().putExtra("EDIT_MODE", 1)).setup().get();
            // six lemonades, entered on the product's stock prompt
            screen.onItemClick(0, MyApplication.getInstance().getDatabase().productHelper.getOrderable(1, 12));
            Dialog prompt = ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(com.evvador.R.id.editText1)).setText("6");
            prompt.findViewById(com.evvador.R.id.positive).performClick();

            // chargeBtn sends the entries; the test waits until the backend has recorded one under
            // "/stocks/list".
            screen.findViewById(com.evvador.R.id.chargeBtn).performClick();
            SynchronizationTest.await(() -> backend.list("/stocks/list").size() == 1);
            JsonObject posted = backend.list("/stocks/list").get(0).getAsJsonObject();
            assertEquals(12, posted.get("id_product").getAsLong());
            // The 6 typed into the prompt arrives as quantity_decimal.
            assertEquals(6f, posted.get("quantity_decimal").getAsFloat(), 0.001);
        }
    }
}
