package com.evvador.activities;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.http.SynchronizationTest;
import com.evvador.tools.Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;

/** The day's figures from the back office: 9.50 paid in cash and 20.00 by card. */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    @Test
    public void theScreenShowsTheCashAndTheCardLines() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        catalogue.add("/general/statistics", JsonParser.parseString("{n_tickets:2,total_ttc:'29.50',total_ht:'26.00',average:'14.75',sale_methods:[]}"));
        catalogue.add("/payments/statistics", JsonParser.parseString("{total:'29.50',cash:{quantity:1,total:'9.50',subs:[]},"
                + "payments:[{quantity:1,name:'Card',total:'20.00'}],credit_payments:[]}"));
        try (BackendServer backend = ScreensTest.start(catalogue)) {
            StatisticActivity screen = Robolectric.buildActivity(StatisticActivity.class).setup().get();
            RecyclerView list = screen.findViewById(android.R.id.list);
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() > 4);
            String shown = TestTill.rows(list);
            assertTrue(shown, shown.contains(";1 " + screen.getString(R.string.payment_mean_cash).toUpperCase() + ":" + Tools.roundDecimals(screen, 9.5f) + "€;"));
            assertTrue(shown, shown.contains(";1 Card:" + Tools.roundDecimals(screen, 20f) + "€;"));
        }
    }
}
