/*
 * Shows DialogTransaction against a ConcertTerminal on loopback and turns each callback call into
 * a string in results, so each test compares one line. pay builds the dialog with SMS and mail
 * turned off, shows it, and idles the looper up to 500 times at 10 ms. It then checks that the
 * dialog has closed and returns the first result. The tests cover an accepted payment on three
 * terminal models, a refund, a refusal, a silent terminal, a closed port and a screen rotation.
 */
package com.torterio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.torterio.utility.ConcertModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standins.ConcertTerminal;

/**
 * The Concert exchange as ConcertPaymentManager starts it: the dialog sends the request through
 * Controller to the terminal on loopback and hands the answer to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTransactionTest {
    /**
     * Cleared between runs within one test, because pay returns index 0.
     */
    private final List<String> results = new ArrayList<>();
    private ConcertTerminal terminal;
    private FragmentActivity activity;

    /**
     * Each call becomes one line: "payment amount id ticket", "cancel", or "error code".
     */
    private final DialogTransaction.CallbackDialogTransaction callback = new DialogTransaction.CallbackDialogTransaction() {
        @Override
        public void payment(float amount, String transactionId, String ticket) {
            results.add("payment " + amount + " " + transactionId + " " + ticket);
        }

        @Override
        public void cancel() {
            results.add("cancel");
        }

        @Override
        public void error(int errorCode, String errorMessage) {
            results.add("error " + errorCode);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // terminal is null only if the test never created one.
        if (terminal != null) terminal.close();
    }

    /** Shown with no SMS or mail to ask, so the request goes at once; returns the callback's first call. */
    private String pay(String model, int port, float amount, boolean refund) throws InterruptedException {
        // The amount is passed in cents, the 978 passed here is expected back in the request's CE
        // field, and a refund flag set later decides CD.
        DialogTransaction dialog = DialogTransaction.newInstance(activity, "127.0.0.1", String.valueOf(port), "", "",
                ConcertModel.fromString(model), amount, 978, "{}", callback);
        dialog.setGestionSms(false);
        dialog.setGestionMail(false);
        dialog.setRefund(refund);
        dialog.show(activity.getSupportFragmentManager(), "DialogTransaction");
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The dialog must have closed itself by the time the callback has fired.
        assertFalse(dialog.isAdded());
        // If nothing arrived within about 5 seconds, get(0) throws IndexOutOfBoundsException and
        // the test fails.
        return results.get(0);
    }

    @Test
    public void anAcceptedPaymentComesBackWithItsAmountNumberAndReceipt() throws Exception {
        for (String model : new String[]{"Ingenico", "Solralio", "VivaWallet"}) {
            results.clear();
            terminal = new ConcertTerminal(model);
            // 1250 cents comes back as amount 12.5 with DEBIT in the ticket; the request carries
            // CB "1250", CE "978" and CD "0".
            assertEquals(model, "payment 12.5 000001 DEBIT 1250 978 No 000001", pay(model, terminal.getPort(), 1250, false));
            Map<String, String> request = terminal.received.get(0);
            assertEquals("1250", request.get("CB"));
            assertEquals("978", request.get("CE"));
            assertEquals("0", request.get("CD"));
            // Each model gets its own terminal on a new port, so the previous one is closed before
            // the loop creates the next.
            terminal.close();
        }
    }

    @Test
    public void aRefundIsSentAsACredit() throws Exception {
        terminal = new ConcertTerminal("Ingenico");
        // A refund of 300 comes back as 3.0 with CREDIT in the ticket, and CD is "1".
        assertEquals("payment 3.0 000001 CREDIT 300 978 No 000001", pay("Ingenico", terminal.getPort(), 300, true));
        assertEquals("1", terminal.received.get(0).get("CD"));
    }

    @Test
    public void aRefusedPaymentIsCancelled() throws Exception {
        terminal = new ConcertTerminal("Solralio");
        terminal.answer = ConcertTerminal.Answer.REFUSE;
        // A refusal reaches the cancel callback, not error.
        assertEquals("cancel", pay("Solralio", terminal.getPort(), 1250, false));
    }

    @Test
    public void aTerminalThatIsSilentOrAbsentEndsInAnError() throws Exception {
        terminal = new ConcertTerminal("Ingenico");
        terminal.answer = ConcertTerminal.Answer.NONE;
        // A terminal that accepts the connection but never answers gives error 21.
        assertEquals("error 21", pay("Ingenico", terminal.getPort(), 1250, false));

        // The port is kept after close, so the second payment targets a port with nothing
        // listening, which gives error 20.
        int port = terminal.getPort();
        terminal.close();
        results.clear();
        assertEquals("error 20", pay("Ingenico", port, 1250, false));
    }

    /** The screen turns while the dialog asks for the receipt's contacts: it closes, nothing is paid. */
    @Test
    public void theDialogClosesWithoutPayingWhenTheScreenTurns() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Unlike pay, SMS and mail are not turned off, so the dialog is still asking for contacts
        // and sends nothing before recreate; port "1" is never contacted.
        DialogTransaction.newInstance(screen.get(), "127.0.0.1", "1", "", "", ConcertModel.fromString("Ingenico"), 1250, 978, "{}", callback)
                .show(screen.get().getSupportFragmentManager(), "DialogTransaction");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate no fragment is restored under the tag, and no callback has fired.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DialogTransaction"));
        assertTrue(results.isEmpty());
    }
}
