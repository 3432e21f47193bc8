/*
 * Runs ControllerRenvovex against a CashRecyclerServer on loopback, with a main-looper handler
 * that copies each message into received. waitFor idles the looper and scans everything received
 * so far for one message type, so tests can wait for INVENTORY, CONNECTED or PAID whatever order
 * they arrive in. The tests check the inventory read, a 12.30 payment with a 20 note, and the
 * buttons of a question dialog. The question is fed straight into ApiManager, which is shared
 * through getInstance, so stopMachine disconnects it before stopping the server.
 */
package com.solvovex.renvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvovex.HandlerCoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.preference.ReadWritePreference;

import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.delegates.dialog.DialogDelegate;
import standins.CashRecyclerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ControllerRenvovexTest {

    private CashRecyclerServer machine;

    @After
    public void stopMachine() throws Exception {
        ApiManager.getInstance().disconnect();
        machine.stop(1000);
    }

    /** Runs the main looper until the controller reports this message. */
    private static Message waitFor(List<Message> received, int what) throws InterruptedException {
        // Up to 1500 passes of 20 ms, about 30 seconds. Each pass rescans the whole list, so the
        // earliest matching message is returned, even one that arrived before this call.
        for (int tries = 0; tries < 1500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message message : received) {
                if (message.what == what) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        // The failure message lists every message received, to show what came instead.
        throw new AssertionError("no message " + what + " in " + received);
    }

    /**
     * Messages are never removed, so a second waitFor for the same type returns the same earlier
     * message.
     */
    private final List<Message> received = new ArrayList<>();

    /** Starts the machine with 2 notes of 20, 4 of 5, 10 coins of 0.50 and connects to it. */
    private ControllerRenvovex connect() throws Exception {
        // The content also holds ten 0.20 coins.
        Map<BigDecimal, Integer> content = new TreeMap<>();
        content.put(new BigDecimal("20"), 2);
        content.put(new BigDecimal("5"), 4);
        content.put(new BigDecimal("0.50"), 10);
        content.put(new BigDecimal("0.20"), 10);
        machine = new CashRecyclerServer(new InetSocketAddress("127.0.0.1", 0), "EUR", content);
        machine.startAndWait();
        PreferenceManagerRenvovex preferences = new PreferenceManagerRenvovex(ReadWritePreference.createPreference(
                "127.0.0.1", String.valueOf(machine.getPort()), "cashier", CoinAcceptorModel.RENVOVEX_1F, "EUR", "till"));
        // Because the handler runs on the main looper, messages reach received only while a test
        // idles that looper; Message.obtain copies each one, since the original is recycled after
        // dispatch.
        Handler handler = new Handler(Looper.getMainLooper(), message -> received.add(Message.obtain(message)));
        // No further call follows construction: the inventory test receives INVENTORY and
        // CONNECTED from this alone.
        return new ControllerRenvovex(RuntimeEnvironment.getApplication(), "127.0.0.1", machine.getPort(), "cashier", CoinAcceptorTypeConstant.RENVOVEX, handler, preferences);
    }

    @Test
    public void inventoryReadThroughTheControllerIsTheMachines() throws Exception {
        connect();

        Bundle inventory = (Bundle) waitFor(received, HandlerCoinAcceptor.INVENTORY).obj;
        Map<BigDecimal, Integer> read = new TreeMap<>();
        // Stackers for denominations missing from the machine's content are skipped. Each value is
        // rebuilt from cents at scale 2, so 50 cents becomes 0.50 and can match the inventory key.
        for (Stacker stacker : inventory.<Stacker>getParcelableArrayList("listDenomination")) {
            BigDecimal value = BigDecimal.valueOf(stacker.getDenomination().getCents(), 2);
            if (machine.getInventory().containsKey(value)) {
                read.put(value, stacker.getQuantityDenomination());
            }
        }
        assertEquals(machine.getInventory(), read);
        // CONNECTED may come before or after INVENTORY; waitFor finds it either way because
        // received keeps every message.
        assertNotNull(waitFor(received, HandlerCoinAcceptor.CONNECTED));
    }

    @Test
    public void aNoteOf20ForA1230PaymentGivesBack770() throws Exception {
        ControllerRenvovex controller = connect();
        // The payment is started only once the controller has reported CONNECTED.
        waitFor(received, HandlerCoinAcceptor.CONNECTED);

        controller.executePayTransaction(12.30f);
        // insert throws IllegalStateException until the machine waits for cash, so it is retried
        // every 20 ms for at most 200 tries.
        for (int tries = 0; ; tries++) {
            try {
                machine.insert(new BigDecimal("20"));
                break;
            } catch (IllegalStateException notWaitingYet) {
                assertTrue(tries < 200);
                Thread.sleep(20);
            }
        }

        Bundle paid = (Bundle) waitFor(received, HandlerCoinAcceptor.PAID).obj;
        assertEquals(20f, paid.getFloat("coinInserted"), 0.001);
        assertEquals(7.70f, paid.getFloat("overPm"), 0.001);
        // The machine held two 20 notes, and the inserted one makes three.
        assertEquals(3, (int) machine.getInventory().get(new BigDecimal("20.00")));
    }

    /** The machine's question dialog: its validating button (the negative one) reads Valider. */
    @Test
    public void aQuestionOfTheMachineShowsValiderOnTheButtonThatValidates() throws Exception {
        ControllerRenvovex controller = connect();
        waitFor(received, HandlerCoinAcceptor.CONNECTED);
        // The activity is set before the question arrives, because the dialog is read right after
        // the message is handled.
        controller.setAdnroidActivity(Robolectric.buildActivity(Activity.class).setup().get());

        // ApiManager receives a raw JSON RPC call as if it came from the machine, with a job id
        // and the title and question text as params.
        ApiManager.getInstance().onMessage("{\"cm_ws_rpc_call\":{\"function\":\"API.crCashRecycler.signalQuestion\",\"job_id\":\"q1\","
                + "\"params\":{\"is_title\":\"Caisse\",\"is_question\":\"Rendre la monnaie ?\"}}}");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) DialogDelegate.getInstance().getQuestion().getDialog();
        assertEquals(MessageApp.BTN_VALIDATE.toString(), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(MessageApp.BTN_CANCEL.toString(), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
