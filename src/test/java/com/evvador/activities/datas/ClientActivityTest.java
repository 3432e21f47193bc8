package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TestTill;
import com.evvador.asynctask.SyncAdvancePaymentTaskTest;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.http.SynchronizationTest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.service.PrintServiceTest;
import com.evvador.tools.Tools;
import com.evvador.utility.PaymentArrayList;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import standins.BackendServer;
import standins.EscPosPrinter;

/**
 * The clients' accounts printed from the clients list's menu, as the back office computes them:
 * Ada credited 30.00 by an advance payment made on the till today, Bob owing 12.50.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

    private static BackendServer backend() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        PrintServiceTest.networkPrinter(DeviceType.Ticket, PrintServiceTest.HOST, 1);
        JsonObject catalogue = BackendServer.catalogue("stubs/devices/standins/backend-catalogue.json");
        // deepCopy keeps the edits below off the first client, whose object stays in the list.
        JsonObject bob = catalogue.getAsJsonObject("/clients").getAsJsonArray("list").get(0).getAsJsonObject().deepCopy();
        // The copy becomes a second client with id 22 and credit_amount -12.50, which the reports
        // print as a remainder of 12.50.
        for (String[] field : new String[][]{{"id", "22"}, {"firstname", "Bob"}, {"lastname", "Durand"}, {"credit_amount", "-12.50"}}) bob.addProperty(field[0], field[1]);
        catalogue.getAsJsonObject("/clients").getAsJsonArray("list").add(bob);
        // The catalogue is complete before the server starts, and the client inserted next is read
        // back from the server's own list.
        BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY, catalogue);
        db.clientHelper.insert(new JSONObject(backend.list("/clients").get(0).toString()));
        // A bare Activity serves as the context for the print service and the payment, since each
        // test builds its own ClientActivity later.
        Activity till = Robolectric.buildActivity(Activity.class).setup().get();
        PrintServiceManager.Companion.getInstance().startService(till, PrintService::resetPrinters);
        PaymentArrayList payments = new PaymentArrayList();
        // A single cash movement of 30.00, stamped with Tools.now(); pay sends it as the advance
        // payment that credits the first client.
        payments.add(new Movement(1, 1, MovementConstant.getCash(till), 30f, Tools.now(), "2024-03-01", "", 1, null));
        SyncAdvancePaymentTaskTest.pay(till, payments);
        return backend;
    }

    /** The menu's date picker, given these days (else its own), confirmed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pick(ClientActivity screen, int menu, Pair<Long, Long> days) throws Exception {
        shadowOf(screen).clickMenuItem(menu);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by the tag under which the menu shows it.
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) screen.getSupportFragmentManager().findFragmentByTag("HomeDatePickerDialog");
        if (days != null) {
            // The range is written into the picker's private dateSelector field by reflection;
            // with null days the picker keeps its own selection.
            Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
            selector.setAccessible(true);
            ((DateSelector) selector.get(picker)).setSelection(days);
        }
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
    }

    /**
     * The screen turns while a card is awaited: the dialog, rebuilt without its caller, closes, and
     * the scan of the one turned away ends with it, its 5 s timeout included.
     */
    @Test
    public void theCardAwaitedClosesWhenTheScreenTurns() throws Exception {
        TestTill.open();
        // NFC is declared present and enabled so that the menu_nfc item can show the card dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<ClientActivity> screen = Robolectric.buildActivity(ClientActivity.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_nfc);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("NFC_DIALOG"));
        // The screen is rebuilt while the card dialog is up; the new screen must not hold it.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("NFC_DIALOG"));
        // Sleeping past the 5 s timeout and then idling lets the old scan's timeout fire; the test
        // passes if nothing throws.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen turns while countries are chosen: the dialog comes back with the tick, and validating saves it. */
    @Test
    public void theCountryTickedIsKeptAndSavedWhenTheScreenTurns() throws Exception {
        TestTill.open();
        ActivityController<ClientActivity> screen = Robolectric.buildActivity(ClientActivity.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.list_country);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView deactivated = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("ListCountryToActivateDialog")).requireDialog().findViewById(R.id.list_country_deactivated);
        // Ticks the first deactivated country before the screen turns.
        deactivated.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select).performClick();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("ListCountryToActivateDialog")).requireDialog();
        // The rebuilt dialog still shows the ticked country among the activated ones.
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.list_country_activated)).getAdapter().getItemCount());
        dialog.findViewById(R.id.positive).performClick();
        // Validating saves the activated list into the local preferences as JSON holding that
        // country's code.
        assertEquals("{\"list_country\":[\"DZ\"]}", LocalPreferenceManager.getInstance(screen.get()).getString(LocalPreferenceConstant.LIST_COUNTRY, ""));
    }

    @Test
    public void theBalanceAtADateListsTheClientsAccountsAndTheirTotal() throws Exception {
        try (BackendServer ignored = backend(); EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            ClientActivity screen = Robolectric.buildActivity(ClientActivity.class).setup().get();
            pick(screen, R.id.menu_accounts_credits, null);
            // The first client's credit of 30.00 prints as -30.00 and the second client's debt as
            // 12.50, so the total is -30.00 + 12.50 = -17.50; the wait ends once that line is
            // printed.
            SynchronizationTest.await(() -> printer.text().contains("Total -17.50"));
            String printed = printer.text();
            assertTrue(printed, printed.contains("Ada Martin") && printed.contains("Reste -30.00"));
            assertTrue(printed, printed.contains("Bob Durand") && printed.contains("Reste 12.50"));
            // With no days given, the printed date is today's.
            assertTrue(printed, printed.contains(" : " + Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd")));
        }
    }

    @Test
    public void aStatementOverAPeriodPrintsItsPeriodAndMovements() throws Exception {
        try (BackendServer ignored = backend(); EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            ClientActivity screen = Robolectric.buildActivity(ClientActivity.class).setup().get();
            long today = MaterialDatePicker.todayInUtcMilliseconds();
            // The range runs from yesterday to today in UTC milliseconds, 86400000 ms being one
            // day.
            pick(screen, R.id.menu_credit_statements, new Pair<>(today - 86400000L, today));
            // Only the advance payment falls within the period, so the total is -30.00 and the
            // second client is absent.
            SynchronizationTest.await(() -> printer.text().contains("Total -30.00"));
            String printed = printer.text();
            // The period is printed as its start and end days joined by " / ".
            String period = Tools.secondsToString(System.currentTimeMillis() - 86400000L, "yyyy-MM-dd") + " / " + Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd");
            assertTrue(printed, printed.contains(" : " + period));
            assertTrue(printed, printed.contains("Ada Martin") && printed.contains("Reste -30.00") && !printed.contains("Bob"));
        }
    }
}
