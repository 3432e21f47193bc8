package GALTADEX.OPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.OpiTerminal;

public class FlowManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void cardPaymentReturnsTheTerminalsResultAndReceipts() throws Exception {
        int port1 = freePort();
        try (OpiTerminal terminal = new OpiTerminal("127.0.0.1", port1)) {
            FlowManager manager = manager(terminal.getPort(), port1);
            List<String> printed = new ArrayList<>();
            manager.addPrinterListener(e -> {
                printed.add(e.getDeviceRequest().getOutputText());
                e.setSuccess(true);
            });
            manager.addJournalPrinterListener(e -> {
                printed.add(e.getDeviceRequest().getOutputText());
                e.setSuccess(true);
            });

            CardServiceResponse response = pay(manager, "12.5");

            assertEquals("Success", response.getOverallResult());
            assertEquals("12.5", response.getTotalAmount());
            assertEquals("CHF", response.getCurrency());
            assertEquals(2, printed.size());
            assertTrue(printed.get(0), printed.get(0).contains("MONTANT 12.50 CHF"));
            assertTrue(printed.get(1), printed.get(1).contains("REF " + response.getTrxReferenceNumber()));
            // device requests without a listener are answered Failure, the ones handled Success
            assertTrue(terminal.received.get(1).contains("OverallResult=\"Failure\""));
            assertTrue(terminal.received.get(2).contains("OverallResult=\"Success\""));
        }
    }

    @Test
    public void terminalThatDoesNotAnswerEndsInFlowTimedOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            CardServiceResponse response = pay(manager(silent.getLocalPort(), freePort()), "3");
            assertEquals("FlowTimedOut", response.getOverallResult());
            assertEquals("3", response.getTotalAmount());
        }
    }

    @Test
    public void unreachableTerminalEndsInConnectionError() throws Exception {
        CardServiceResponse response = pay(manager(freePort(), freePort()), "3");
        assertEquals("ConnectionError", response.getOverallResult());
    }
}
