package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.SynchronizationTest;
import com.evvador.http._TicketSync;
import com.evvador.manager.ServiceManager;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.service.PrintServiceTest;
import com.evvador.tools.Tools;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standins.BackendServer;
import standins.EscPosPrinter;

/** Cash put into and taken out of the drawer with the form of the cash-flow screen's end drawer. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowActivityTest {

    @Test
    public void anInputAndAnOutputChangeTheCashAndArePrintedAndSentOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = TestTill.open();
        // a ticket printer on the network (the stand-in below), known to the print service that
        // the home screen, which opens the cash-flow screen, binds
        PrintServiceTest.networkPrinter(DeviceType.Ticket, PrintServiceTest.HOST, 1);
        TestTill.handOver(PrintService.class);
        PrintServiceManager.Companion.getInstance().startService(ctx, service -> { });
        // the cash the service was opened with
        db.cashFundHelper.update(ctx, -9, "Fond de caisse", 20f);
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
             EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            CashFlowActivity screen = Robolectric.buildActivity(CashFlowActivity.class).setup().get();
            // no licence is in force: onCreate stops at its check, and the test begins behind it
            // with what onCreate takes after the check (the layout, its views, the open service)
            assertTrue(ShadowDialog.getLatestDialog() instanceof LicenceRestrictedDialog);
            screen.setContentView(R.layout.activity_cashflow);
            ReflectionHelpers.setField(screen, "linearlayoutMovements", screen.findViewById(R.id.linearlayoutMovements));
            ReflectionHelpers.setField(screen, "mDrawerLayout", screen.findViewById(R.id.drawer_layout));
            ReflectionHelpers.setField(screen, "mDrawerLinear", screen.findViewById(R.id.left_drawer));
            CashFlowActivity.service = ServiceManager.getInstance().getCurrent();
            screen.initialize();

            shadowOf(screen).clickMenuItem(R.id.menu_add);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));

            move(screen, 1, "5.00", "Float top-up");
            assertEquals(25f, db.cashFundHelper.get(-9), 0.001);
            assertTrue(printer.awaitText(balance(ctx, 25f), 20000).contains("Float top-up"));
            move(screen, 0, "12.50", "Window cleaner");
            assertEquals(12.5f, db.cashFundHelper.get(-9), 0.001);
            assertTrue(printer.awaitText(balance(ctx, 12.5f), 20000).contains("Window cleaner"));

            // as the synchronisation and the service's close send them
            _TicketSync.sendMovements(ctx, new MyHttpConnection(ctx), null);
            JsonArray sent = backend.list("/movements");
            assertEquals(2, sent.size());
            assertEquals(5f, sent.get(0).getAsJsonObject().get("sum").getAsFloat(), 0.001);
            assertEquals(-12.5f, sent.get(1).getAsJsonObject().get("sum").getAsFloat(), 0.001);
            // marked sent: the next synchronisation posts them no more
            assertTrue(db.paymentHelper.get(2).isEmpty());
            _TicketSync.sendMovements(ctx, new MyHttpConnection(ctx), null);
            assertEquals(2, backend.list("/movements").size());
        }
    }

    /** The slip's line of the cash left. */
    private static String balance(Context ctx, float cash) {
        return ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, cash);
    }

    /** Direction 0 is an output, 1 an input; the payment mean is the first offered, cash. */
    private static void move(CashFlowActivity screen, int direction, String amount, String comment) {
        ((Spinner) screen.findViewById(R.id.cashflowActionSpinner)).setSelection(direction);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.cashFlowValueEdiText)).setText(amount);
        ((EditText) screen.findViewById(R.id.cashFlowCommentEdiText)).setText(comment);
        screen.findViewById(R.id.cashflowValidButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
