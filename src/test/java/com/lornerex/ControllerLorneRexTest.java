package com.lornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lornerex.utility.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import GALTADEX.OPI.FlowManagerEventArgs;
import standins.OpiTerminal;

@RunWith(RobolectricTestRunner.class)
public class ControllerLorneRexTest {

    /** Answers the terminal's devices and keeps the printed receipts and the results. */
    static class Recorder implements CallbackTransaction {
        final List<String> printed = new ArrayList<>();
        final List<Integer> results = new ArrayList<>();
        Bundle data;

        @Override
        public void handlePrinter(FlowManagerEventArgs e) {
            printed.add(e.getDeviceRequest().getOutputText());
            e.setSuccess(true);
        }

        @Override
        public void handleJournalPrinter(FlowManagerEventArgs e) {
            handlePrinter(e);
        }

        @Override
        public void handleCashierDisplay(FlowManagerEventArgs e) {
            e.setSuccess(true);
        }

        @Override
        public void handleCustomerDisplay(FlowManagerEventArgs e) {
        }

        @Override
        public void handleAbortRequest(FlowManagerEventArgs e) {
        }

        @Override
        public void handleDeliveryBox(FlowManagerEventArgs e) {
        }

        @Override
        public void handleFlowEnded(FlowManagerEventArgs e) {
        }

        @Override
        public void handleUnknown(FlowManagerEventArgs e) {
        }

        @Override
        public void handleEJournal(FlowManagerEventArgs e) {
        }

        @Override
        public boolean handleMessage(Message msg) {
            results.add(msg.what);
            data = (Bundle) msg.obj;
            return true;
        }
    }

    private static ControllerLorneRex controller(OpiTerminal terminal, Recorder callback) {
        PreferencesManager settings = new PreferencesManager(
                PreferencesManager.toPreferences("127.0.0.1", String.valueOf(terminal.getPort()), false));
        return new ControllerLorneRex(RuntimeEnvironment.getApplication(), new TransactionParameters(settings, 12.5f), callback);
    }

    private static void awaitResult(Recorder callback) throws InterruptedException {
        for (int i = 0; i < 300 && callback.results.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cardPaymentReportsTheTerminalsAmountAndReceipts() throws Exception {
        try (OpiTerminal terminal = new OpiTerminal("127.0.0.1", 4102)) {
            Recorder callback = new Recorder();
            controller(terminal, callback).sendRequestTransaction();
            awaitResult(callback);

            assertEquals(List.of(0), callback.results);
            assertEquals(12.5f, callback.data.getFloat("amount"), 0f);
            assertEquals("CHF", callback.data.getString("currencyIso"));
            String reference = callback.data.getString("trxReferenceNumber");
            assertEquals(2, callback.printed.size());
            assertTrue(callback.printed.get(0), callback.printed.get(0).contains("MONTANT 12.50 CHF"));
            assertTrue(callback.printed.get(1), callback.printed.get(1).contains("REF " + reference));
        }
    }

    /** The service flows go to the terminal's second port, 4101. */
    @Test
    public void closingTheDayOnTheTerminalReportsSuccess() throws Exception {
        try (OpiTerminal terminal = new OpiTerminal("127.0.0.1", 4103)) {
            terminal.alsoListenOn(4101);
            Recorder callback = new Recorder();
            controller(terminal, callback).sendFinalBalance();
            awaitResult(callback);

            assertEquals(List.of(11), callback.results);
            assertTrue(terminal.received.get(0), terminal.received.get(0).contains("RequestType=\"TransmitTrx\""));
        }
    }
}
