/*
 * Tests SupportActivity with two support requests served by the backend once the till is
 * synchronised. It waits for the screen's adapter, lays the list out and checks the count and the
 * second row's title. A click on that row opens a detail dialog, whose content must be the
 * request's text.
 */
package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.http.SynchronizationTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/** The support requests of the account, as the back office keeps them, and the detail of one. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void theRequestsAreListedAndARowOpensItsDetail() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        // The first request has no answer and no follow-up; the second has both.
        catalogue.add("/helpdesk", JsonParser.parseString("{list:["
                + "{id:1,title:'Printer offline',date:'2024-03-01 10:00:00',request:{content:'The kitchen printer stopped'},answer:null,followup:[]},"
                + "{id:2,title:'Card terminal',date:'2024-03-02 11:00:00',request:{content:'Declined cards'},answer:{content:'Restarted'},followup:[{content:'Works again'}]}]}"));
        try (BackendServer backend = ScreensTest.start(catalogue)) {
            SupportActivity screen = Robolectric.buildActivity(SupportActivity.class).setup().get();
            // The adapter is set only once the requests are loaded.
            SynchronizationTest.await(() -> screen.getAdapter() != null);
            RecyclerView list = screen.findViewById(R.id.helpdeskRecyclerView);
            TestTill.layOut(list);
            assertEquals(2, list.getAdapter().getItemCount());
            View second = list.findViewHolderForAdapterPosition(1).itemView;
            // The title is shown in capitals: "Card terminal" becomes "CARD TERMINAL".
            assertEquals("CARD TERMINAL", ((TextView) second.findViewById(R.id.adapter_datas_title)).getText().toString());

            second.performClick();
            // The detail dialog may show after a further load, so the test waits until its content
            // view exists.
            SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.glpiTicketContent) != null);
            // The dialog shows the request's text, not its answer or follow-up.
            assertEquals("Declined cards", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.glpiTicketContent)).getText().toString());
        }
    }
}
