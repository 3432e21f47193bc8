/*
 * Sends an advance payment for client 21 through SyncAdvancePaymentTask and checks every place the
 * payment reaches. The test opens the till database, sets up a network ticket printer and a
 * backend, stores the server's client locally, and starts the print service. It then pays 20 in
 * cash and 10 by card through pay, which waits for onSuccess. Finally it checks the credit on the
 * server and in the database, the stored advance payments, and the line printed on the ticket.
 */
package com.evvador.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvador.R;
import com.evvador.activities.TestTill;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.http.SynchronizationTest;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.service.PrintServiceTest;
import com.evvador.tools.Tools;
import com.evvador.utility.PaymentArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;
import standins.EscPosPrinter;

/** An advance payment on a client's account, as the advance payment screen's validation sends it. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdvancePaymentTaskTest {

    /** These payments made on client 21's account, as the advance payment screen's validation sends them. */
    public static void pay(Activity screen, PaymentArrayList payments) throws InterruptedException {
        // A one-element array lets the anonymous subclass store the result, which the lambda
        // passed to await then reads.
        AdvancePayment[] recorded = {null};
        // The date 2024-03-01 is the one the test later uses to look up the stored advance
        // payments.
        new SyncAdvancePaymentTask(screen, new AdvancePayment(-99L, 21, "2024-03-01", Tools.now(), payments), false) {
            @Override
            public void onSuccess(AdvancePayment advancePayment) {
                recorded[0] = advancePayment;
            }
        }.execute();
        SynchronizationTest.await(() -> recorded[0] != null);
    }

    @Test
    public void anAdvancePaymentIsCreditedByTheServerRecordedAndPrinted() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // Registers a ticket printer at HOST with 1 as its last argument.
        PrintServiceTest.networkPrinter(DeviceType.Ticket, PrintServiceTest.HOST, 1);
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
             EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            // The server's client is stored locally, so getByCloudID(21) below can find it.
            db.clientHelper.insert(new JSONObject(backend.list("/clients").get(0).toString()));
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // the print service takes the printer in, as after a change of the printers' settings
            PrintServiceManager.Companion.getInstance().startService(screen, PrintService::resetPrinters);
            PaymentArrayList payments = new PaymentArrayList();
            // Cash 20 and card 10 make the 30 credited below.
            payments.add(new Movement(1, 1, MovementConstant.getCash(screen), 20f, Tools.now(), "2024-03-01", "", 1, null));
            payments.add(new Movement(1, 1, new PaymentMean(2, "Card"), 10f, Tools.now(), "2024-03-01", "", 1, null));
            pay(screen, payments);

            assertEquals("30.00", backend.list("/clients").get(0).getAsJsonObject().get("credit_amount").getAsString());
            assertEquals(30f, db.clientHelper.getByCloudID(21).getCreditAmount(), 0.001);
            // One stored advance payment for each of the two movements.
            assertEquals(2, db.advancePaymentHelper.get("2024-03-01").size());
            // The expected line is built from the same string resource and rounding as the screen
            // uses, so it follows the locale. awaitText waits with a limit of 20000.
            String credit = screen.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(screen, 30f);
            assertTrue(printer.awaitText(credit, 20000).contains(credit));
        }
    }
}
