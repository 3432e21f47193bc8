/*
 * Synchronises first so the sale method exists, then stores a waiting note under document id 7 and
 * sends it with _NoteSync.send. The server must then hold one note and the local waiting list must
 * be empty. The note is read back by the server's id through ApiFulleAppsAsyncTask, and the answer
 * carries document id 7.
 */
package com.evvador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.logs.UserLog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonArray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;

/**
 * A waiting note saved on the till goes to the server, which keeps it, and can be read back.
 */
@RunWith(RobolectricTestRunner.class)
public class _NoteSyncTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void aWaitingNoteIsKeptByTheServerAndReadBack() throws Exception {
        backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This fills saleMethodHelper, from which the note's sale method is read.
        assertEquals(2, SynchronizationTest.synchronize(activity));
        _MainDatabaseHelper database = MyApplication.getInstance().getDatabase();
        NoteTicket note = new NoteTicket();
        note.setSaleMethod(database.saleMethodHelper.get(1));
        note.setLog(new UserLog(1));
        note.setService(new com.evvador.datas.Service(-99, "2024-03-01", 1, "2024-03-01 11:00:00", null, true, 0f, 0f, false, 0));
        database.syncWaitingNoteHelper.insertNoteDetails(7, note);

        assertTrue(_NoteSync.send(activity, null));

        JsonArray kept = backend.list("/notes");
        assertEquals(1, kept.size());
        assertEquals(0, database.syncWaitingNoteHelper.get().getJSONArray("list").length());
        long id = kept.get(0).getAsJsonObject().get("id").getAsLong();
        JSONObject[] read = new JSONObject[1];
        new ApiFulleAppsAsyncTask(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                read[0] = result;
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleApps(activity).getWaitingNoteByID(id, false), null);
        // Only onSuccess fills read[0]. After a failed read, await runs out and
        // read[0].getJSONArray throws a NullPointerException.
        SynchronizationTest.await(() -> read[0] != null);
        assertEquals(7, read[0].getJSONArray("list").getJSONObject(0).getJSONObject("document").getLong("id"));
    }
}
