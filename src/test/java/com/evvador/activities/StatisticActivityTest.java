/*
 * Tests StatisticActivity against the day's figures once two tickets have reached the backend. It
 * closes them through MovementActivityTest, waits for both under "/tickets", then reads the rows
 * of the screen's list. The print menu sends the figures to a network ticket printer whose output
 * an EscPosPrinter collects. The backend is then closed and another day is picked, after which the
 * list must empty.
 */
package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.http.SynchronizationTest;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.service.PrintServiceTest;
import com.evvador.tools.Tools;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;
import standins.EscPosPrinter;

/** The day's figures from the back office, after two tickets of 29.00 were sent: one paid in cash (50.00, 21.00 given back), one by card. */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theScreenShowsAndPrintsTheTicketsTheirTotalsAndTheCashAndCardLines() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // A ticket printer at HOST; the EscPosPrinter opened below listens on its raw port and
        // keeps what is printed.
        PrintServiceTest.networkPrinter(DeviceType.Ticket, PrintServiceTest.HOST, 1);
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
             EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            MovementActivityTest.closeInCash(db);
            MovementActivityTest.closeByCard(db);
            // The screen's figures come from the backend, so both tickets must have reached it
            // first.
            SynchronizationTest.await(() -> backend.list("/tickets").size() == 2);

            StatisticActivity screen = Robolectric.buildActivity(StatisticActivity.class).setup().get();
            RecyclerView list = screen.findViewById(android.R.id.list);
            // More than four rows means the figures have loaded.
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() > 4);
            // TestTill.rows joins the rows as label:value pairs; every amount ends in "€;".
            String shown = TestTill.rows(list), euros = "€;";
            // Two invoices for 58.00 = 29.00 + 29.00.
            assertTrue(shown, shown.startsWith(screen.getString(R.string.invoices) + ":2;" + screen.getString(R.string.total_ttc) + ":" + Tools.roundDecimals(screen, 58f) + euros));
            assertTrue(shown, shown.contains(";" + screen.getString(R.string.average) + ":" + Tools.roundDecimals(screen, 29f) + euros));
            // The cash line is 29.00, not the 50.00 handed over: the 21.00 given back is taken
            // off.
            assertTrue(shown, shown.contains(";1 " + screen.getString(R.string.payment_mean_cash).toUpperCase() + ":" + Tools.roundDecimals(screen, 29f) + euros));
            assertTrue(shown, shown.contains(";1 " + screen.getString(R.string.payment_mean_credit_card).toUpperCase() + ":" + Tools.roundDecimals(screen, 29f) + euros));

            // Resets the print service so it uses the ticket printer registered above.
            PrintServiceManager.Companion.getInstance().startService(screen, PrintService::resetPrinters);
            shadowOf(screen).clickMenuItem(R.id.action_print);
            // Printing is asynchronous; the test waits until the printed text has the invoice
            // count.
            SynchronizationTest.await(() -> printer.text().contains("2 " + screen.getString(R.string.invoices)));
            String printed = printer.text();
            assertTrue(printed, printed.contains(" : " + Tools.roundDecimals(screen, 29f)) && printed.contains("1 ESPECES") && printed.contains("1 CARTE BANCAIRE"));

            // another period, whose figures the back office cannot give: the day's figures go
            backend.close();
            screen.findViewById(R.id.btnItemAdd).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MaterialDatePicker<?> picker = (MaterialDatePicker<?>) screen.getSupportFragmentManager().findFragmentByTag("HomeDatePickerDialog");
            // The picker's date selector is a private field, set by reflection to select a single
            // day.
            Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
            selector.setAccessible(true);
            // 86400000 ms is one day, so the range is yesterday alone.
            long day = MaterialDatePicker.todayInUtcMilliseconds() - 86400000L;
            ((DateSelector) selector.get(picker)).setSelection(new Pair<>(day, day));
            picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            // The day's rows are removed rather than left on the screen.
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }
}
