package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.http.SynchronizationTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StateStockActivityTest {

    @Test
    public void theStateOfStockListsTheBackOfficeStock() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        catalogue.getAsJsonObject("/account").getAsJsonObject("object").add("features", JsonParser.parseString("[{name: 'STOCK_GESTION'}]"));
        catalogue.add("/stocks/1", JsonParser.parseString("{list: [{n_product: 'Soup of the day', id_product: 11, stock: 4, minimum_stock: 5, date: '2024-05-02'},"
                + " {n_product: 'Lemonade', id_product: 12, stock: 30, minimum_stock: 5, date: '2024-05-02'}]}"));
        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            StateStockActivity screen = Robolectric.buildActivity(StateStockActivity.class).setup().get();
            RecyclerView list = screen.findViewById(android.R.id.list);
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() == 2);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);

            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Soup of the day", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evvador.R.id.adapter_datas_title)).getText().toString());
            assertEquals("Lemonade", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.evvador.R.id.adapter_datas_title)).getText().toString());
        }
    }
}
