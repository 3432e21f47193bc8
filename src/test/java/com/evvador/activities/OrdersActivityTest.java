package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.http.SynchronizationTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    private static final String[] LEVEL_COLOURS = {"#F44336", "#FF9800", "#4CAF50"};

    @Test
    public void theOrdersListShowsEachOrderInItsLevelsColour() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        JsonArray orders = new JsonArray();
        for (int i = 0; i < LEVEL_COLOURS.length; i++) {
            JsonObject order = JsonParser.parseString("{id: " + (i + 1) + ", reference: 'C-" + (i + 1) + "', total: '12.50', date_creation: '2024-05-02 10:00:00',"
                    + " date_execution: '2024-05-02', hour_execution: '12:00:00', comment: '', link: '', credit_fidelity_amount: '0', charges: [],"
                    + " sale_method: {id: 1, name: 'Eat in'}, attributes: [], details: [],"
                    + " order_level: {id: " + (i + 1) + ", name: 'Level " + (i + 1) + "', color: '" + LEVEL_COLOURS[i] + "'}}").getAsJsonObject();
            order.add("point_of_sale", catalogue.getAsJsonObject("/points_of_sale").getAsJsonArray("list").get(0));
            orders.add(order);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", orders);
        catalogue.add("/orders", answer);

        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.ordersRecyclerView);
            SynchronizationTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);

            for (int i = 0; i < LEVEL_COLOURS.length; i++) {
                View level = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.layoutColorOrderLevel);
                assertEquals(new PorterDuffColorFilter(Color.parseColor(LEVEL_COLOURS[i]), PorterDuff.Mode.SRC_ATOP), level.getBackground().getColorFilter());
            }
        }
    }
}
