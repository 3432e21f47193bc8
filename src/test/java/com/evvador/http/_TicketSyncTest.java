package com.evvador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvador.activities.MovementActivityTest;
import com.evvador.activities.TestTill;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.BackendServer;

/**
 * A ticket closed on the till is sent to the server as the payment screen's save starts it
 * (InsertNoteTask), kept there, and marked sent with the server's id: sending again adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class _TicketSyncTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void aClosedTicketIsKeptByTheServerAndMarkedSynchronized() throws Exception {
        _MainDatabaseHelper database = TestTill.open();
        backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
        long id = MovementActivityTest.closeInCash(database).idTicket;
        SynchronizationTest.await(() -> database.noteHelper.get(id).cloudId > 0);

        JsonArray kept = backend.list("/tickets");
        assertEquals(1, kept.size());
        JsonObject sent = kept.get(0).getAsJsonObject();
        assertEquals(29f, sent.get("total_ttc").getAsFloat(), 0.001);
        NoteTicket ticket = database.noteHelper.get(id);
        assertEquals(NoteTicket.SYNCHRONIZED, ticket.level);
        assertEquals(sent.get("id").getAsLong(), ticket.cloudId);

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(_TicketSync.send(context, new MyHttpConnection(context), null));
        assertEquals(1, backend.list("/tickets").size());
    }
}
