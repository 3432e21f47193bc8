/*
 * Pays 12.30 with a 20 note through ControllerCashKeeper against a CashLineServer listening on
 * loopback. The controller's message callback copies each message into received. The test retries
 * inserting the note until the machine accepts cash, then idles the main looper until a PAID
 * message appears. It checks the amount inserted, the change, and the machine's inventory
 * afterwards, and the After method stops the server.
 */
package com.solvovex.cashKeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.solvovex.HandlerCoinAcceptor;

import standins.CashLineServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ControllerCashKeeperTest {

    /**
     * Created inside the test; stopMachine runs after it and expects it to be set.
     */
    private CashLineServer machine;

    @After
    public void stopMachine() throws Exception {
        machine.stop();
    }

    @Test
    public void aNoteOf20ForA1230PaymentGivesBack770() throws Exception {
        Map<BigDecimal, Integer> content = new TreeMap<>();
        content.put(new BigDecimal("5"), 2);
        content.put(new BigDecimal("2"), 2);
        content.put(new BigDecimal("0.50"), 2);
        content.put(new BigDecimal("0.20"), 2);
        // Port 0 lets the system choose a free port, which getPort reads back for the controller.
        machine = new CashLineServer(new InetSocketAddress("127.0.0.1", 0), content);
        List<Message> received = new ArrayList<>();
        // Message.obtain copies each message, because Android recycles a Message after it has been
        // dispatched.
        ControllerCashKeeper controller = new ControllerCashKeeper(RuntimeEnvironment.getApplication(), "127.0.0.1", machine.getPort(), message -> received.add(Message.obtain(message)));

        controller.sendTransaction(new TransactionParametersCashKeeper(12.30f));
        // insert throws IllegalStateException until the machine is waiting for cash after
        // sendTransaction; it is retried every 20 ms for at most 200 tries, about 4 seconds.
        for (int tries = 0; ; tries++) {
            try {
                machine.insert(new BigDecimal("20"));
                break;
            } catch (IllegalStateException notWaitingYet) {
                assertTrue(tries < 200);
                Thread.sleep(20);
            }
        }
        Bundle paid = null;
        // Each pass idles the main looper and rescans every message received; paid keeps the last
        // PAID bundle found, and the loop gives up after 200 tries.
        for (int tries = 0; paid == null; tries++) {
            assertTrue(tries < 200);
            shadowOf(Looper.getMainLooper()).idle();
            for (Message message : received) {
                paid = message.what == HandlerCoinAcceptor.PAID ? (Bundle) message.obj : paid;
            }
            Thread.sleep(20);
        }

        assertEquals(20f, paid.getFloat("coinInserted"), 0.001);
        // The change is 20 − 12.30 = 7.70.
        assertEquals(7.70f, paid.getFloat("overPm"), 0.001);
        // With two 5s, two 2s, two 0.50s and two 0.20s, coins without a 5 reach only 5.40, so 7.70
        // needs exactly one 5 (5 + 2 + 0.50 + 0.20), leaving one. Keys are written with scale 2
        // because BigDecimal's equals treats 5 and 5.00 as different.
        assertEquals(1, (int) machine.getInventory().get(new BigDecimal("5.00")));
        assertEquals(1, (int) machine.getInventory().get(new BigDecimal("20.00")));
    }
}
