/*
 * Connects a CoinAcceptor to a GloryServer before each test and then starts a 12.30 cash payment
 * through PaymentCoinAcceptorManager.showCoinAcceptor. From there the test drives the machine
 * itself, either inserting a 20 note or inserting a 5 and cancelling. The CoinAcceptorInterface
 * callbacks record into paid and failed, and waitUntil idles the main looper so that handler
 * messages and toasts are processed. After each test the server stops and the controller's TCP
 * link is closed.
 */
package com.solvovex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvador.R;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerCoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;

import standins.GloryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** A cash payment of 12.30 on the SOAP cash machine (GloryServer), as the payment screens start it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCoinAcceptorManagerTest {

    private GloryServer machine;
    private CoinAcceptor coinAcceptor;
    private Activity activity;
    private final List<Movement> paid = new ArrayList<>();
    /**
     * Set only by onError; the cancel test expects it to stay false.
     */
    private boolean failed;

    /**
     * Reads the arguments as value and count pairs, so an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<BigDecimal, Integer> content(String... valuesAndCounts) {
        Map<BigDecimal, Integer> content = new TreeMap<>();
        for (int i = 0; i < valuesAndCounts.length; i += 2) {
            content.put(new BigDecimal(valuesAndCounts[i]), Integer.parseInt(valuesAndCounts[i + 1]));
        }
        return content;
    }

    /** Runs the main looper until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            // 500 tries of 20 ms, about 10 seconds, before failing with "timed out".
            assertTrue("timed out", tries < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void connect() throws Exception {
        machine = new GloryServer(new InetSocketAddress("127.0.0.1", 0), "EUR",
                content("20", "0", "5", "4", "2", "5", "0.50", "10", "0.20", "10", "0.10", "10"));
        machine.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] released = {false};
        // The OR keeps released true once a RELEASED message has been seen, whatever messages
        // follow.
        coinAcceptor = new CoinAcceptor(activity, CoinAcceptor.setConnectionParameters(machine.getAddress(), "", "cashier", CoinAcceptorModel.GLORY_CI10, "EUR", "till"),
                message -> released[0] |= message.what == HandlerCoinAcceptor.RELEASED, CoinAcceptorTypeConstant.GLORY);
        // Each test starts only after the machine has reported RELEASED.
        waitUntil(() -> released[0]);
    }

    @After
    public void disconnect() {
        machine.stop();
        coinAcceptor.getControllerGlory().stopTcp();
    }

    /**
     * Opens the machine's payment of 12.30 and inserts this note once it waits for cash; with
     * cancel, the customer then cancels on the machine.
     */
    private void pay1230With(String note, boolean cancel) throws Exception {
        // The movement's amount equals the 12.30 asked of the machine; onSuccess hands back a
        // Movement whose sum the test reads as the cash inserted.
        Movement movement = new Movement(1, 1, new PaymentMean(-9, "ESPECES"), 12.30f, "2024-03-01 12:00:00", "2024-03-01", "", 1, null);
        new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
            @Override
            public void onSuccess(Movement payment, boolean showPayment, String comment) {
                paid.add(payment);
            }

            @Override
            public void onError() {
                failed = true;
            }

            @Override
            public void getCoinsInserted(float amount, String comment) {
            }
        }).showCoinAcceptor(activity, 12.30f, coinAcceptor, movement);
        // insert throws IllegalStateException until the machine waits for cash, and returning
        // false makes waitUntil retry; cancel is only sent after an insert has succeeded.
        waitUntil(() -> {
            try {
                machine.insert(new BigDecimal(note));
                if (cancel) {
                    machine.cancel();
                }
                return true;
            } catch (IllegalStateException notWaitingYet) {
                return false;
            }
        });
    }

    @Test
    public void aNoteOf20ForA1230PaymentGivesBack770() throws Exception {
        pay1230With("20", false);
        waitUntil(() -> !paid.isEmpty());

        // The sum is the 20 inserted, not the 12.30 due.
        assertEquals(20f, paid.get(0).getSum(), 0.001);
        assertEquals("solvovex", paid.get(0).getComment());
        // The change of 7.70 is paid as 5 + 2 + 0.50 + 0.20, so the 5s go from 4 to 3, the 2s from
        // 5 to 4, and the 0.50s and 0.20s from 10 to 9. The 0.10s stay at 10, and the note adds
        // one 20.00.
        assertEquals(content("20.00", "1", "5.00", "3", "2.00", "4", "0.50", "9", "0.20", "9", "0.10", "10"), machine.getInventory());
    }

    @Test
    public void aPaymentCancelledOnTheMachineLeavesTheNoteUnpaid() throws Exception {
        pay1230With("5", true);
        // A cancel on the machine is seen only as the cancel_1 toast text, since neither onSuccess
        // nor onError is expected to fire.
        waitUntil(() -> activity.getString(R.string.cancel_1).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(paid.isEmpty());
        assertTrue(!failed);
        // The 5 inserted before the cancel is not kept, so the count stays at its starting four.
        assertEquals(4, (int) machine.getInventory().get(new BigDecimal("5.00")));
    }
}
