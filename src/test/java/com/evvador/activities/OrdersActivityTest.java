/*
 * Tests of the orders screen against a synchronised till. The first builds three orders, each in
 * an order level of its own colour, and checks the colour of each row. The second checks that the
 * search and a mail to a client with an empty address open prompts with empty text. The last two
 * check the filter dialog: that a custom filter edited across a recreate is saved and its button
 * renamed, and that an hour range dragged to the slider's right end is stored as 23:59 and shown
 * again as 1439 minutes.
 */
package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database.CustomFilterHelper;
import com.evvador.datas.Order;
import com.evvador.datas.OrderRequestFilter;
import com.evvador.dialogs.FilterOrderDialog;
import com.evvador.http.SynchronizationTest;
import com.evvador.manager.OrderMailManager;
import com.evvador.utility.MyApplication;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    /**
     * One colour per order; order i has id i + 1 and an order level of id i + 1 in colour
     * LEVEL_COLOURS[i].
     */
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
            // Each order takes the catalogue's first point of sale, so it belongs to the till's
            // own.
            order.add("point_of_sale", catalogue.getAsJsonObject("/points_of_sale").getAsJsonArray("list").get(0));
            orders.add(order);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", orders);
        // The backend serves the three orders under "/orders".
        catalogue.add("/orders", answer);

        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.ordersRecyclerView);
            // Waits until the adapter exists and holds all three orders.
            SynchronizationTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            TestTill.layOut(list);

            for (int i = 0; i < LEVEL_COLOURS.length; i++) {
                View level = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.layoutColorOrderLevel);
                // PorterDuffColorFilter compares by colour and mode, so this checks that each
                // row's level block is tinted SRC_ATOP in its level's colour.
                assertEquals(new PorterDuffColorFilter(Color.parseColor(LEVEL_COLOURS[i]), PorterDuff.Mode.SRC_ATOP), level.getBackground().getColorFilter());
            }
        }
    }

    /** The orders screen's prompts that start with no text. */
    @Test
    public void theSearchAndTheMailOfAClientWithoutMailOpenTheirPrompts() throws Exception {
        TestTill.open();
        JsonObject catalogue = ScreensTest.catalogue();
        JsonObject client = catalogue.getAsJsonObject("/clients").getAsJsonArray("list").get(0).getAsJsonObject();
        // The first client's mail is emptied before the backend serves the catalogue.
        client.addProperty("mail", "");
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY, catalogue)) {
            OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
            // Opening the search brings up a prompt whose text starts empty.
            shadowOf(screen).clickMenuItem(R.id.action_search);
            assertEquals("", prompted());

            Order order = new Order("{id:7,credit_fidelity_amount:'0',details:[],client:" + client + "}");
            // Checks the precondition: the order's client has no mail.
            assertEquals("", order.getClient().getMail());
            // With no address to send to, a prompt opens, also empty.
            new OrderMailManager(screen, order).sendMail();
            assertEquals("", prompted());
        }
    }

    /** The editor of a custom filter, turned, still edits that filter and saves it. */
    @Test
    public void aCustomFilterEditedAcrossARotationIsSaved() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            CustomFilterHelper filters = MyApplication.getInstance().getDatabase().customFilterHelper;
            // Filter 5, named "Lunch", saved before the screen opens.
            filters.insertOrUpdate(new JSONObject("{id:5,name:'Lunch',color:'',type:1,json:{}}"));
            ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).setup();
            FilterOrderDialog.Companion.newInstance(controller.get(), null, filters.getByID(5), null).show(controller.get().getSupportFragmentManager(), "FilterOrderDialogForFilter");
            shadowOf(Looper.getMainLooper()).idle();
            // recreate rebuilds the activity; the dialog fragment is found again by its tag in the
            // new one.
            Dialog dialog = ((DialogFragment) controller.recreate().get().getSupportFragmentManager().findFragmentByTag("FilterOrderDialogForFilter")).requireDialog();
            EditText name = ((TextInputLayout) dialog.findViewById(R.id.filter_name)).getEditText();
            // The filter's name is still in the recreated editor.
            assertEquals("Lunch", name.getText().toString());
            name.setText("Dinner");
            dialog.findViewById(R.id.positive).performClick();
            // The save completes asynchronously, so the test waits for the new name in the
            // database.
            SynchronizationTest.await(() -> "Dinner".equals(filters.getByID(5).getName()));
            assertEquals("Dinner", filters.getByID(5).getName());
            // and the screen shows the filter's button under its new name
            assertEquals("Dinner", ((TextView) controller.get().findViewById(5)).getText().toString());
        }
    }

    /** The hours let go of at the end of the day end the filter at 23:59, where the dialog puts them back. */
    @Test
    public void aFilterDraggedToTheEndOfTheDayEndsThere() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            OrdersActivity screen = Robolectric.buildActivity(OrdersActivity.class).setup().get();
            OrderRequestFilter fields = new OrderRequestFilter();
            FilterOrderDialog.Companion.newInstance(screen, fields, null, null).show(screen.getSupportFragmentManager(), "FilterOrderDialog");
            shadowOf(Looper.getMainLooper()).idle();
            RangeSlider slider = ShadowDialog.getLatestDialog().findViewById(R.id.continuousRangeSlider);
            // 10:00 to the end of the day, the upper bound let go of at the right end
            slider.setValues(600f, 1440f);
            // A press and release at the slider's last pixel, letting go of the upper thumb at the
            // right end.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f, 0));
            // The end of the day is stored as 23:59.
            assertEquals("10:00 23:59", fields.getFromHour() + " " + fields.getToHour());

            // A second dialog is opened on the same fields.
            FilterOrderDialog.Companion.newInstance(screen, fields, null, null).show(screen.getSupportFragmentManager(), "FilterOrderDialog");
            shadowOf(Looper.getMainLooper()).idle();
            // It shows the stored hours: 10:00 is 600 minutes and 23:59 is 1439, one below the
            // 1440 that was dragged.
            assertEquals(List.of(600f, 1439f), ((RangeSlider) ShadowDialog.getLatestDialog().findViewById(R.id.continuousRangeSlider)).getValues());
        }
    }

    /** The text of the prompt now shown. */
    private static String prompted() {
        // Fails unless the latest dialog is still showing, then reads its text field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((EditText) dialog.findViewById(R.id.editText1)).getText().toString();
    }
}
