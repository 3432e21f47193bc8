package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.dialogs.AboutDialog;
import com.evvador.dialogs.NewVersionDialog;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.http.SynchronizationTest;
import com.evvador.service.PrintService;
import com.evvador.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The package's version (the manifest's) in "what's new", About and a support request. */
    @Test
    public void whatsNewAboutAndASupportRequestGiveTheAppVersion() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            TestTill.handOver(UpdateService.class);
            TestTill.handOver(PrintService.class);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

            shadowOf(home).clickMenuItem(R.id.menu_whats_new);
            SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
            ViewGroup notes = (ViewGroup) ((ViewGroup) ((NewVersionDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
            assertEquals("12.01.007 / 2024-04-15", ((TextView) notes.getChildAt(0)).getText().toString());
            assertEquals("12.01.006 / 2024-03-01", ((TextView) notes.getChildAt(2)).getText().toString());

            shadowOf(home).clickMenuItem(R.id.menu_about);
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about instanceof AboutDialog);
            assertEquals(home.getString(R.string.app_name) + " 12.01.007-P (1201007)", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());

            new AskSupportDialog(home, AskSupportDialog.CATEGORY_QUESTION, "Printer", "It jams").show();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            SynchronizationTest.await(() -> backend.received.stream().anyMatch(r -> r.startsWith("POST /helpdesk")));
            assertTrue(backend.list("/helpdesk").get(0).getAsJsonObject().get("version").getAsString().endsWith(" 12.01.007-P"));
        }
    }

}
