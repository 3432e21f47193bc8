package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.http.SynchronizationTest;
import com.evvador.R;
import com.evvador.activities.ScreensTest;
import com.evvador.activities.TestTill;
import com.evvador.datas.clients.Client;
import com.evvador.fragments.EditClientGeneralFragment;
import com.evvador.fragments.EditClientPictureFragment;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditClientActivityTest {

    @Test
    public void aClientCreatedInTheFormIsSavedOnTheServerAndListed() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            EditClientActivity form = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0)).setup().get();
            SynchronizationTest.await(() -> form.getSupportFragmentManager().findFragmentByTag("f0") != null);
            EditClientGeneralFragment general = (EditClientGeneralFragment) form.getSupportFragmentManager().findFragmentByTag("f0");
            general.getClient().setLastName("Lovelace");
            form.findViewById(R.id.floatingActionButton).performClick();
            SynchronizationTest.await(form::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            long id = shadowOf(form).getResultIntent().getLongExtra("CLIENT", 0);
            assertTrue(backend.list("/clients").toString().contains("Lovelace"));
            assertEquals("Lovelace", MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(id).getLastName());

            ClientActivity list = Robolectric.buildActivity(ClientActivity.class).setup().get();
            SynchronizationTest.await(() -> titles(list).contains("Lovelace"));
            assertTrue(titles(list).contains("Lovelace"));

            // the client now exists: its form opens with its tabs, the pictures' one among them
            EditClientActivity existing = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0).putExtra("CLIENT", id)).setup().get();
            SynchronizationTest.await(() -> existing.getSupportFragmentManager().findFragmentByTag("f4") != null);
            assertEquals(5, ((TabLayout) existing.findViewById(R.id.tabs)).getTabCount());
            assertTrue(existing.getSupportFragmentManager().findFragmentByTag("f4") instanceof EditClientPictureFragment);
        }
    }

    @Test
    public void aClientDeletedFromTheListLeavesItAndTheServer() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            ClientActivity list = Robolectric.buildActivity(ClientActivity.class).setup().get();
            SynchronizationTest.await(() -> titles(list).contains("Ada"));
            RecyclerView rows = list.findViewById(R.id.listViewClients);
            TestTill.layOut(rows);
            rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // the deletion confirmed
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            SynchronizationTest.await(() -> !titles(list).contains("Ada"));

            assertFalse(titles(list).contains("Ada"));
            assertEquals(0, backend.list("/clients").size());
        }
    }

    private static String titles(ClientActivity list) {
        StringBuilder titles = new StringBuilder();
        for (Client client : list.getAdapter().getClients()) titles.append(client.getDisplayTitle()).append(';');
        return titles.toString();
    }
}
