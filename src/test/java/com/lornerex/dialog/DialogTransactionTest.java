/*
 * Runs DialogTransaction's terminal requests against an OpiTerminal on loopback port 4102 and
 * records each callback as one line in results. dialog builds a dialog that points at the
 * terminal's port and wires in the callback. awaitResult polls while idling the main looper, so
 * that callbacks posted there can run, and then takes the first result. The cases are a payment
 * with its receipts, the repeat of the last transaction after a crash, the day closing, and a flow
 * log that cannot be opened. Each test gets a new terminal, which tearDown closes.
 */
package com.lornerex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.OpiTerminal;

@RunWith(RobolectricTestRunner.class)
public class DialogTransactionTest {
    private OpiTerminal terminal;
    private AppCompatActivity activity;
    /**
     * Filled by callbacks that run while awaitResult idles the main looper, and emptied one entry
     * at a time by awaitResult.
     */
    private final List<String> results = new ArrayList<>();

    private final DialogTransactionInterface callback = new DialogTransactionInterface() {
        @Override
        public void onPayment(float amount, String currencyIso, String client, String merchant, String host, String comment) {
            // The client and merchant receipts follow the amount, currency and comment on lines of
            // their own, which the payment test splits on newlines.
            results.add("payment " + amount + " " + currencyIso + " " + comment + "\n" + client + "\n" + merchant);
        }

        @Override
        public void toPrint(String client, String merchant, String host) {
        }

        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onRepeatLastMessage(RepeatLastMessageResponse response) {
            results.add("last " + response.getOverallResult() + " " + response.getAmount() + " " + response.getTransactionReferenceNumber());
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            results.add("failed " + errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        terminal = new OpiTerminal("127.0.0.1", 4102);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
    }

    @After
    public void tearDown() throws Exception {
        terminal.close();
    }

    /** Not shown: the requests and their results don't need the dialog's view. */
    private DialogTransaction dialog(float amount) {
        DialogTransaction dialog = new DialogTransaction(activity, new PreferencesManager(
                PreferencesManager.toPreferences("127.0.0.1", String.valueOf(terminal.getPort()), false)), amount);
        dialog.setCallbackResult(callback);
        return dialog;
    }

    private String awaitResult() throws InterruptedException {
        // Up to 300 rounds of 100 ms, about 30 s; if nothing arrives, remove(0) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    @Test
    public void cardPaymentGivesTheAmountReceiptsAndReference() throws Exception {
        dialog(12.5f).sendTransactionAmount();

        // The client receipt spans several lines, so here its amount line falls at index 3 and the
        // merchant receipt's heading at index 5.
        String[] payment = awaitResult().split("\n");
        assertEquals("payment 12.5 CHF 000001", payment[0]);
        assertTrue(payment[1], payment[1].contains("TICKET CLIENT"));
        assertTrue(payment[3], payment[3].contains("MONTANT 12.50 CHF"));
        assertTrue(payment[5], payment[5].contains("TICKET COMMERCANT"));
    }

    @Test
    public void afterACrashTheTerminalTellsTheLastTransaction() throws Exception {
        dialog(7f).sendTransactionAmount();
        // The payment's result is consumed so that the next wait sees only the repeat.
        awaitResult();

        dialog(7f).getTransactionAfterCrash();
        // The repeat reports result true, the 7.0 amount and the reference 000001 of the payment
        // just made.
        assertEquals("last true 7.0 000001", awaitResult());
    }

    /** The closing goes to the terminal's second port, 4101, as the service flows do. */
    @Test
    public void closingTheDayEndsInSuccess() throws Exception {
        terminal.alsoListenOn(4101);
        // No amount is given for a closing.
        DialogTransaction dialog = new DialogTransaction(activity, new PreferencesManager(
                PreferencesManager.toPreferences("127.0.0.1", String.valueOf(terminal.getPort()), true)));
        dialog.setCallbackResult(callback);
        dialog.sendCloseDayRequest();

        assertEquals("success", awaitResult());
        // The first request the terminal received is the TransmitTrx one.
        assertTrue(terminal.received.get(0), terminal.received.get(0).contains("RequestType=\"TransmitTrx\""));
    }

    /** A flow log that can't be opened ends the requests in failure. */
    @Test
    public void aFlowLogThatCantBeOpenedFailsTheRequests() throws Exception {
        // A directory is made where the flow log file would go, so opening it as a file fails;
        // both requests then report error code 0.
        assertTrue(new File(activity.getExternalFilesDir(null), "test_ccv.txt").mkdirs());
        dialog(7f).sendTransactionAmount();
        assertEquals("failed 0", awaitResult());
        dialog(7f).getTransactionAfterCrash();
        assertEquals("failed 0", awaitResult());
    }
}
