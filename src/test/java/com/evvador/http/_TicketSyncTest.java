/*
 * Closes a note in cash through MovementActivityTest.closeInCash, waits for the send that starts
 * to give it a cloud id, and checks what BackendServer kept. The second test copies the server's
 * client locally and attaches it to the ticket. It then confirms InvoiceManagement's two dialogs
 * by their positive buttons, compares invoice references, mails the ticket and waits for the
 * toast.
 */
package com.evvador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evvador.R;
import com.evvador.activities.MovementActivityTest;
import com.evvador.activities.TestTill;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.manager.InvoiceMailManagement;
import com.evvador.manager.InvoiceManagement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.BackendServer;

/**
 * A ticket closed on the till is sent to the server as the payment screen's save starts it
 * (InsertNoteTask), kept there, and marked sent with the server's id: sending again adds nothing.
 * Once sent, it is invoiced and mailed through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class _TicketSyncTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.close();
    }

    /** The till's note closed in cash, then sent to the stand-in: its local id. */
    private long sentTicket(_MainDatabaseHelper database) throws Exception {
        // The server must be up before closeInCash, because closing starts the send. await returns
        // once the stored note's cloudId is positive.
        backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
        long id = MovementActivityTest.closeInCash(database).idTicket;
        SynchronizationTest.await(() -> database.noteHelper.get(id).cloudId > 0);
        return id;
    }

    @Test
    public void aClosedTicketIsKeptByTheServerAndMarkedSynchronized() throws Exception {
        _MainDatabaseHelper database = TestTill.open();
        long id = sentTicket(database);

        JsonArray kept = backend.list("/tickets");
        assertEquals(1, kept.size());
        JsonObject sent = kept.get(0).getAsJsonObject();
        // 29.00 is the total of the note that closeInCash builds.
        assertEquals(29f, sent.get("total_ttc").getAsFloat(), 0.001);
        NoteTicket ticket = database.noteHelper.get(id);
        assertEquals(NoteTicket.SYNCHRONIZED, ticket.level);
        assertEquals(sent.get("id").getAsLong(), ticket.cloudId);

        Context context = RuntimeEnvironment.getApplication();
        // Sending again still returns true, but the server keeps one ticket, since this one is
        // already marked SYNCHRONIZED with its cloud id.
        assertTrue(_TicketSync.send(context, new MyHttpConnection(context), null));
        assertEquals(1, backend.list("/tickets").size());
    }

    @Test
    public void aSentTicketIsInvoicedWithTheServersReferenceAndMailed() throws Exception {
        _MainDatabaseHelper database = TestTill.open();
        long id = sentTicket(database);
        NoteTicket ticket = database.noteHelper.get(id);
        // The client is copied from the server's /clients list into the local table, so
        // getByCloudID(21) finds it.
        database.clientHelper.insert(new JSONObject(backend.list("/clients").get(0).toString()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ticket.setClient(activity, database.clientHelper.getByCloudID(21), false);

        boolean[] invoiced = {false};
        new InvoiceManagement(activity, ticket) {
            @Override
            public void onSuccess() {
                invoiced[0] = true;
            }
        }.preCreateInvoice();
        // the client's own address, then the invoicing terms once the server has given them
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The second confirmation waits until progress_layout is GONE, meaning the terms have
        // arrived.
        SynchronizationTest.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        SynchronizationTest.await(() -> invoiced[0]);
        String reference = backend.list("/tickets").get(0).getAsJsonObject().get("r_invoice").getAsString();
        // The invoice reference stored locally must equal the r_invoice the server set on its
        // ticket.
        assertEquals(reference, database.invoiceHelper.getByIdTicket(id).getInvoiceReference());

        new InvoiceMailManagement(activity).sendMail(ticket);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Waits for the success toast naming the client's mail, after which the server holds
        // exactly one mail.
        SynchronizationTest.await(() -> ShadowToast.showedToast("Ticket sent to ada@shop.test"));
        assertTrue(ShadowToast.showedToast("Ticket sent to ada@shop.test"));
        assertEquals(1, backend.list("/mails").size());
    }
}
