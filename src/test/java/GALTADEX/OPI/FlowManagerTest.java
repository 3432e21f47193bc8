package GALTADEX.OPI;

import static org.junit.Assert.assertEquals;

import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlowManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Binding port 0 makes the system pick a free port; the socket closes on return, so nothing
     * listens there afterwards.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private FlowManager manager(int port0, int port1) throws Exception {
        return new FlowManager("127.0.0.1", port0, port1, 60, new File(folder.getRoot(), "opi.txt").getPath());
    }

    private static CardServiceResponse pay(FlowManager manager, String amount) throws Exception {
        return manager.StartCardServiceFlow("POS1", CardServiceRequestType.CardPayment, LanguageCode.fr, 0, 0,
                PrinterStatus.Available, JournalPrinterStatus.Available, EJournalStatus.Available, Currency.CHF,
                new BigDecimal(amount));
    }

    @Test
    public void terminalThatDoesNotAnswerEndsInFlowTimedOut() throws Exception {
        // The socket is never accepted from or written to, so a connection can open but no reply
        // ever comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            CardServiceResponse response = pay(manager(silent.getLocalPort(), freePort()), "3");
            assertEquals("FlowTimedOut", response.getOverallResult());
            // The response still carries the requested amount, "3", after the timeout.
            assertEquals("3", response.getTotalAmount());
        }
    }

    @Test
    public void unreachableTerminalEndsInConnectionError() throws Exception {
        // Both ports come from freePort and are closed, so the connection attempt finds no
        // listener.
        CardServiceResponse response = pay(manager(freePort(), freePort()), "3");
        assertEquals("ConnectionError", response.getOverallResult());
    }
}
