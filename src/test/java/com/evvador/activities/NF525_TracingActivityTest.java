/*
 * Checks that a ticket reversal written to the fiscal journal shows in NF525_TracingActivity's
 * list. The till is first logged in and synchronised by ScreensTest.start. The event goes through
 * the application's tracing object, built from the same event code by getJsonLine. The screen's
 * list fills asynchronously, so the test waits for rows, lays the list out and joins the text of
 * every row.
 */
package com.evvador.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.http.SynchronizationTest;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NF525_TracingActivityTest {

    @Test
    public void theFiscalJournalListsTheReversalOfAClosedTicket() throws Exception {
        try (BackendServer ignored = ScreensTest.start(ScreensTest.catalogue())) {
            // As the history reverses a closed ticket: the reversal goes into the fiscal journal.
            HashMap<String, String> data = new HashMap<>();
            // The ticket reference that must then show in the journal's rows.
            data.put("data_1", "T-000042");
            MyApplication app = MyApplication.getInstance();
            app.getTracing().addFiscalLawOperation(app, NF525_Events.AUDIT_REVERSE_TICKET,
                    TracingDatabaseManager.getJsonLine(app, NF525_Events.AUDIT_REVERSE_TICKET, data).toString());

            NF525_TracingActivity journal = Robolectric.buildActivity(NF525_TracingActivity.class).setup().get();
            RecyclerView list = journal.findViewById(com.evvador.R.id.tracingListView);
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() > 0);

            // Measuring and laying the list out makes it bind its rows; without that
            // findViewHolderForAdapterPosition returns null. The 4000 pixels of height leave room
            // for every row.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                shown.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(com.evvador.R.id.AuditDescription)).getText()).append(';');
            }
            // The joined rows are the failure message, to show what the journal did list.
            assertTrue(shown.toString(), shown.toString().contains("T-000042"));
        }
    }
}
