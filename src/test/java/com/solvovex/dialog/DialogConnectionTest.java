/*
 * Shows a DialogConnection set for a GLORY_CI10 machine at a given address and records into
 * outcome whichever callback fires: the CoinAcceptor on success or the error code on failure.
 * connectTo idles the main looper until something is recorded. One test runs a GloryServer on
 * loopback and expects a coin acceptor in EUR. The other points at a port with nothing listening
 * and expects NOT_CONNECTED.
 */
package com.solvovex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solvovex.CoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.error.ErrorCoinAcceptor;

import standins.GloryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Connecting to the SOAP cash machine of the settings, as MyApplication does. */
@RunWith(RobolectricTestRunner.class)
public class DialogConnectionTest {

    /**
     * Holds a CoinAcceptor or an Integer error code; each test reads only the first entry and
     * casts or compares it accordingly.
     */
    private final List<Object> outcome = new ArrayList<>();

    private void connectTo(String address) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass supplies both callbacks, and show starts the connection attempt.
        new DialogConnection(activity, CoinAcceptor.setConnectionParameters(address, "", "cashier", CoinAcceptorModel.GLORY_CI10, "", "till"), null, "EUR") {
            @Override
            public void onSuccess(CoinAcceptor coinAcceptor) {
                outcome.add(coinAcceptor);
            }

            @Override
            public void onError(int error, String textError) {
                outcome.add(error);
            }
        }.show();
        // Up to 500 tries of 20 ms, about 10 seconds, before the assertion fails.
        for (int tries = 0; outcome.isEmpty(); tries++) {
            assertTrue(tries < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theMachineAnsweringGivesItsCoinAcceptor() throws Exception {
        GloryServer machine = new GloryServer(new InetSocketAddress("127.0.0.1", 0), "EUR", Collections.singletonMap(BigDecimal.TEN, 5));
        machine.start();
        try {
            connectTo(machine.getAddress());
            CoinAcceptor coinAcceptor = (CoinAcceptor) outcome.get(0);
            assertTrue(coinAcceptor.isGlory());
            assertEquals("EUR", coinAcceptor.getCurrency().getISO4217());
            // The controller's TCP link is closed before the finally block stops the server.
            coinAcceptor.getControllerGlory().stopTcp();
        } finally {
            machine.stop();
        }
    }

    @Test
    public void noMachineAtTheAddressFailsAsNotConnected() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // so nothing listens on it when the dialog tries to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        connectTo("127.0.0.1:" + port);
        assertEquals(ErrorCoinAcceptor.NOT_CONNECTED, outcome.get(0));
    }
}
