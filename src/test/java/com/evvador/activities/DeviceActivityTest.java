package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TPERecyclerAdapter;
import com.evvador.http.SynchronizationTest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintServiceTest;
import com.velrelin.CreditCardPaymentManager.CreditCardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standins.EscPosPrinter;

/** The devices screen's printers tab: a printer saved in the editor, then its Test. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @Test
    public void aPrinterJustAddedPrintsItsTest() throws Exception {
        TestTill.open();
        // the print service, up since the till started
        PrintServiceManager.Companion.getInstance().startService(RuntimeEnvironment.getApplication(), printService -> { });
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        // the printer editor, opened from the tab, saves a network printer and hands back
        controller.pause().stop();
        PrintServiceTest.networkPrinter(DeviceType.Ticket, PrintServiceTest.HOST, 1);
        controller.restart().start().resume();

        RecyclerView printers = controller.get().findViewById(R.id.printersListView);
        // Without a layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        TestTill.layOut(printers);
        try (EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            printers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.historyLog).performClick();
            // The dialog is shown asynchronously, so the test polls ShadowDialog until one exists
            // before clicking its neutral button.
            SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.neutral).performClick();
            // awaitText waits, with a limit of 20000, for the given marker and returns the text
            // received; the test then looks for the alphabet line in that text.
            assertTrue(printer.awaitText("ALIGNEMENT DROITE", 20000).contains("abcdefghijklmnopqrstuvwxyz"));
        }
    }

    /** After a rotation with the ping test open, a printer saved in the editor is listed on coming back. */
    @Test
    public void afterARotationAPrinterJustAddedIsListed() throws Exception {
        TestTill.open();
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.testPing);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating with the ping test open comes first, so the pause, insert and resume sequence
        // below runs on the new activity instance; the count of 1 means exactly the saved printer
        // is listed.
        controller.recreate();
        controller.pause().stop();
        PrintServiceTest.networkPrinter(DeviceType.Ticket, PrintServiceTest.HOST, 1);
        controller.restart().start().resume();
        RecyclerView printers = controller.get().findViewById(R.id.printersListView);
        assertEquals(1, printers.getAdapter().getItemCount());
    }

    /**
     * The screen turns with terminals' settings open: the ZalsaVel ones stay and save, the Concert
     * ones, which can't hand back what they save, close.
     */
    @Test
    public void terminalSettingsOpenAcrossARotation() throws Exception {
        TestTill.open();
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        // The terminals tab is the fragment tagged "f1", and its list reuses the printersListView
        // id; the two calls below open the ZalsaVel and Concert settings.
        RecyclerView terminals = controller.get().getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.printersListView);
        ((TPERecyclerAdapter) terminals.getAdapter()).setOnClickListener(CreditCardType.ZalsaVel);
        ((TPERecyclerAdapter) terminals.getAdapter()).setOnClickListener(CreditCardType.Concert_Protocol);
        shadowOf(Looper.getMainLooper()).idle();
        // Before the turn the Concert dialog exists under "DialogParameters"; after recreate that
        // tag must be gone while the ZalsaVel dialog survives under its own tag.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("DialogParameters"));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DialogParameters"));
        View zalsaVel = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ZalsaVel_DIALOG_PARAMETERS")).requireView();
        zalsaVel.findViewById(R.id.tipping_check_box).performClick();
        zalsaVel.findViewById(R.id.save_settings_payments).performClick();
        // The default of false means the check passes only if the save really stored true.
        assertTrue(LocalPreferenceManager.getInstance(controller.get()).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING, false));
    }
}
