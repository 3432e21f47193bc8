/*
 * Drives CreditCardPaymentManager through a Robolectric activity against a ConcertTerminal
 * listening on loopback. setUp points the settings at that terminal's port before building the
 * screen. Each test calls pay, or execute directly, and then reads what the RunnableArg callback
 * recorded in outcomes and movements. pay idles the main looper until a callback fires or the
 * DialogTransaction fragment is gone, so the refused and silent cases also end without a callback.
 * The last test installs a payment app package instead and answers its request through
 * handleActivityResult.
 */
package com.velrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.TestShop;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standins.ConcertTerminal;

/**
 * A card payment of a note as the payment screen starts it: CreditCardPaymentManager picks the
 * Concert terminal set in the settings (the stand-in on loopback) and hands its outcome back.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardPaymentManagerTest {
    /**
     * Empty concrete subclass, so that Robolectric can build an activity to host the payment
     * dialogs and fragments.
     */
    public static class Till extends MyAppCompatActivity {
    }

    /**
     * Callback names in the order they fired; this stays empty when the payment is refused or gets
     * no answer.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Filled only by success, from the movements of its PaymentResult.
     */
    private final List<Movement> movements = new ArrayList<>();
    private ConcertTerminal terminal;
    private ActivityController<Till> screen;
    private Till till;

    /**
     * Handed to every execute call: failed and cancelled only record their name, and success also
     * keeps the movements.
     */
    private final RunnableArg runnableArg = new RunnableArg() {
        @Override
        public void success(PaymentResult paymentResult) {
            outcomes.add("success");
            movements.addAll(paymentResult.getMovements());
        }

        @Override
        public void failed(PaymentResult paymentResult) {
            outcomes.add("failed");
        }

        @Override
        public void cancelled(PaymentResult paymentResult) {
            outcomes.add("cancelled");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestShop.open();
        // Created before the preferences are written, so that its port can go into the settings
        // below.
        terminal = new ConcertTerminal("Ingenico");
        LocalPreferenceManager preferences = LocalPreferenceManager.getInstance(MyApplication.getInstance());
        preferences.putString(LocalPreferenceConstant.PROTOCOL_CONCERT_IP_ADDRESS, "127.0.0.1");
        preferences.putString(LocalPreferenceConstant.PROTOCOL_CONCERT_PORT, String.valueOf(terminal.getPort()));
        preferences.putString(LocalPreferenceConstant.PROTOCOL_CONCERT_MODEL_TPE, "Ingenico");
        // Printing of both card receipts is switched off for every test.
        preferences.putBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, false);
        preferences.putBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_MERCHANT, false);
        // setup() takes the activity through its start-up, so that fragments can be shown on it.
        screen = Robolectric.buildActivity(Till.class).setup();
        till = screen.get();
    }

    @After
    public void tearDown() throws Exception {
        // Each setUp opens a new terminal, so each one is closed after its test.
        terminal.close();
    }

    /**
     * Card mean, 12.5 for note 7; the last argument is the tip, 0 here.
     */
    private static PaymentParams cardPaymentOf12_50() {
        return new PaymentParams(new PaymentMean(MovementConstant.CONSTANT_CREDIT_CARD, "CB"), 12.5f, 7,
                "2024-03-01", "2024-03-01 12:00:00", "T-7", 1, 0f);
    }

    /** Pays 12.50 of note 7 by card; true once the terminal's answer has been handled. */
    private boolean pay() throws InterruptedException {
        return pay(cardPaymentOf12_50());
    }

    /**
     * Each of the 500 rounds idles the main looper and then sleeps 10 ms, which gives the
     * terminal's answer about five seconds to arrive. Returns false if none arrives in that time.
     */
    private boolean pay(PaymentParams params) throws InterruptedException {
        // execute must accept the request before any polling starts.
        assertTrue(CreditCardPaymentManager.getInstance().execute(till, params, runnableArg));
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog check ends the wait in the refused and unanswered cases, where no
            // callback ever fires.
            if (!outcomes.isEmpty() || till.getSupportFragmentManager().findFragmentByTag("DialogTransaction") == null) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private ArrayList<CBReceipt> receipts() {
        // Card receipts stored in the app database; the tests read the first one or check that
        // there are none.
        return MyApplication.getInstance().getDatabase().cbReceiptHelper.getAll("%");
    }

    @Test
    public void anAcceptedPaymentIsRecordedForItsAmountWithItsCardReceipt() throws Exception {
        assertTrue(pay());
        // The terminal receives the amount in cents: 12.50 becomes "1250" under the key CB of its
        // first message.
        assertEquals("1250", terminal.received.get(0).get("CB"));
        assertEquals(List.of("success"), outcomes);
        assertEquals(12.5f, movements.get(0).getSum(), 0.001);
        assertEquals(MovementConstant.CONSTANT_CREDIT_CARD, movements.get(0).getPaymentMean().getId());
        CBReceipt receipt = receipts().get(0);
        assertEquals(CreditCardPaymentManager.CBReceiptType.CONCERT_SUCCESS, receipt.getType());
        assertEquals("DEBIT 1250 978 No 000001", receipt.getDataCustomer());
    }

    @Test
    public void aRefundOf10With2_50TipsGivesBack12_50() throws Exception {
        // A refund of -10 with a 2.5 tip asks the terminal for 10 + 2.5 = 12.50, that is "1250".
        // The recorded movement keeps -10 without the tip.
        assertTrue(pay(new PaymentParams(new PaymentMean(MovementConstant.CONSTANT_CREDIT_CARD, "CB"), -10f, 7,
                "2024-03-01", "2024-03-01 12:00:00", "T-7", 1, 2.5f)));
        assertEquals("1250", terminal.received.get(0).get("CB"));
        assertEquals(-10f, movements.get(0).getSum(), 0.001);
    }

    @Test
    public void aRefusedPaymentLeavesTheNoteUnpaid() throws Exception {
        // A refusal fires no callback, shows the transaction_ko toast and stores no receipt.
        terminal.answer = ConcertTerminal.Answer.REFUSE;
        assertTrue(pay());
        assertTrue(outcomes.isEmpty());
        assertEquals(till.getString(R.string.transaction_ko), ShadowToast.getTextOfLatestToast());
        assertTrue(receipts().isEmpty());
    }

    @Test
    public void aTerminalThatDoesNotAnswerOffersTheManualMode() throws Exception {
        // With a silent terminal, pay returns once the transaction dialog closes. The extra idle
        // lets the DialogErrorConcert offer appear.
        terminal.answer = ConcertTerminal.Answer.NONE;
        assertTrue(pay());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outcomes.isEmpty());
        assertNotNull(till.getSupportFragmentManager().findFragmentByTag("DialogErrorConcert"));
    }

    /** The screen turns while the manual mode is offered: the offer closes, the note stays unpaid. */
    @Test
    public void theManualModeOfferClosesWhenTheScreenTurns() throws Exception {
        terminal.answer = ConcertTerminal.Answer.NONE;
        assertTrue(pay());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(till.getSupportFragmentManager().findFragmentByTag("DialogErrorConcert"));
        // recreate rebuilds the activity. The new instance from screen.get() must not bring the
        // offer back, and no callback may fire.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DialogErrorConcert"));
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void aPaymentAppChosenByItsPresenceAnswersThePaymentScreen() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.alrotro.macewindu";
        // Installing a package of this name makes execute start an activity for result whose data
        // URI carries the request, instead of using the terminal.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        assertTrue(CreditCardPaymentManager.getInstance().execute(till, cardPaymentOf12_50(), runnableArg));
        Intent request = shadowOf(till).getNextStartedActivityForResult().intent;
        assertTrue(request.getData().toString().startsWith("alrotro://com.alrotro.macewindu/v4/payment?data="));

        // Status ok with amount 1250 in cents gives a success of 12.5, and transactionId A1
        // becomes the movement's comment.
        Intent answer = new Intent().putExtra("response", "{status:'ok',amount:1250,transactionId:'A1',clientCardTicket:'CB 12,50'}");
        CreditCardPaymentManager.getInstance().handleActivityResult(till, 2222, Activity.RESULT_OK, answer);
        assertEquals(List.of("success"), outcomes);
        assertEquals(12.5f, movements.get(0).getSum(), 0.001);
        assertEquals("A1", movements.get(0).getComment());
    }
}
