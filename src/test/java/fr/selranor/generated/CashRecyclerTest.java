/*
 * Exercises the CashRecycler API against a CashRecyclerServer whose cash content each test sets.
 * startMachine starts it on a free loopback port and connects the ApiManager singleton, and
 * stopMachine disconnects and stops it after each test. payTransaction runs on a second thread
 * while the test thread inserts a note once the machine accepts it. Other tests cover the
 * inventory read, refusal without change, a failed connection, the JSON of device data and the
 * logged names of control-panel signals.
 */
package fr.selranor.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import standins.CashRecyclerServer;
import fr.selranor.api.ApiManager;
import fr.selranor.api.delegates.administration.AdministrationSignals;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.DeviceData;
import fr.selranor.generated.structure.DeviceDataAttribut;
import fr.selranor.generated.structure.DeviceIdentity;
import fr.selranor.generated.structure.Inventory;
import fr.selranor.generated.structure.NumericStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class CashRecyclerTest {

    /**
     * Stays null when a test never starts a machine, hence the null check in stopMachine.
     */
    private CashRecyclerServer machine;

    /**
     * Content alternates value and count: ("20","2","5","4") means two 20s and four 5s. Port 0
     * lets the system pick a free port.
     */
    private void startMachine(String... content) throws Exception {
        Map<BigDecimal, Integer> cash = new TreeMap<>();
        for (int i = 0; i < content.length; i += 2) {
            cash.put(new BigDecimal(content[i]), Integer.parseInt(content[i + 1]));
        }
        machine = new CashRecyclerServer(new InetSocketAddress("127.0.0.1", 0), "EUR", cash);
        machine.startAndWait();
        ApiManager.getInstance().connect("127.0.0.1", machine.getPort());
    }

    @After
    public void stopMachine() throws Exception {
        ApiManager.getInstance().disconnect();
        if (machine != null) {
            machine.stop(1000);
        }
    }

    /** Pays 12.30 and inserts a 20 note once the machine waits for cash. */
    private RequestStatus payWithNote() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<RequestStatus> payment = executor.submit(() -> new CashRecycler().payTransaction(new BigDecimal("12.30"), "EUR"));
        // insert throws IllegalStateException until the machine waits for cash. It is retried
        // every 50 ms, and the test fails after 100 tries, about five seconds.
        for (int tries = 0; ; tries++) {
            try {
                machine.insert(new BigDecimal("20"));
                break;
            } catch (IllegalStateException notYet) {
                assertTrue(tries < 100);
                Thread.sleep(50);
            }
        }
        // Waits at most 10 seconds for the payment's outcome.
        RequestStatus status = payment.get(10, TimeUnit.SECONDS);
        executor.shutdown();
        return status;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inventoryReadThroughTheApiIsTheMachines() throws Exception {
        startMachine("20", "2", "5", "4", "0.50", "10");

        RequestStatus status = new CashRecycler().cashInventoryUsingInventory();

        assertTrue(status.isValid());
        Map<BigDecimal, Integer> read = new TreeMap<>();
        // alst_inventory holds one Inventory per denomination; comparing TreeMaps ignores the
        // order.
        for (Inventory line : (List<Inventory>) status.getResult().getFieldValues().get("alst_inventory")) {
            assertEquals("EUR", line.getCurrency());
            read.put(line.getValue(), line.getQuantity());
        }
        assertEquals(new TreeMap<>(machine.getInventory()), read);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paymentGivesTheChangeBack() throws Exception {
        // A 20 note for 12.30 leaves 7.70, given as 5 + 2 + 0.50 + 0.20. That is why the 20 count
        // goes from 0 to 1 and each of those denominations drops by one, while 0.10 stays
        // untouched.
        startMachine("20", "0", "5", "4", "2", "5", "0.50", "10", "0.20", "10", "0.10", "10");

        RequestStatus status = payWithNote();

        assertTrue(status.getErrorMessage(), status.isValid());
        BigDecimal change = BigDecimal.ZERO;
        // The change is the sum of value times quantity over the dispensed amounts.
        for (Amount amount : (List<Amount>) status.getResult().getFieldValues().get("alst_transaction_dispensed")) {
            change = change.add(amount.getValue().multiply(BigDecimal.valueOf(amount.getQuantity())));
        }
        assertEquals(new BigDecimal("7.70"), change);
        Map<BigDecimal, Integer> inventory = machine.getInventory();
        assertEquals(1, (int) inventory.get(new BigDecimal("20.00")));
        assertEquals(3, (int) inventory.get(new BigDecimal("5.00")));
        assertEquals(4, (int) inventory.get(new BigDecimal("2.00")));
        assertEquals(9, (int) inventory.get(new BigDecimal("0.50")));
        assertEquals(9, (int) inventory.get(new BigDecimal("0.20")));
    }

    @Test
    public void machineWithoutChangeRefusesAndGivesTheNoteBack() throws Exception {
        // A single 5 and no coins cannot make 7.70, so the payment is refused and the note is
        // handed back, leaving the 20 count at 0.
        startMachine("20", "0", "5", "1");

        RequestStatus status = payWithNote();

        assertFalse(status.isValid());
        assertTrue(status.getErrorMessage().contains("Not enough change"));
        assertEquals(0, (int) machine.getInventory().get(new BigDecimal("20.00")));
    }

    @Test
    public void machineNotAnsweringFailsTheCall() throws Exception {
        int port;
        // Binding and then closing a socket on port 0 yields a port where nothing listens.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try {
            ApiManager.getInstance().connect("127.0.0.1", port);
            fail();
        } catch (ServerException e) {
            assertEquals(RenvoVexError.NOT_CONNECTED, e.getError());
        }
        try {
            // After the failed connect, calls also fail with NOT_CONNECTED and ApiManager reports
            // itself offline.
            new CashRecycler().mainCurrency();
            fail();
        } catch (ServerException e) {
            assertEquals(RenvoVexError.NOT_CONNECTED, e.getError());
        }
        assertTrue(ApiManager.getInstance().isOffline());
    }

    @Test
    public void deviceDataIsWrittenAsJson() throws Exception {
        DeviceDataAttribut firmware = (DeviceDataAttribut) new DeviceDataAttribut().fill("{\"is_name\":\"firmware\",\"is_value\":\"2.1\"}");
        DeviceData data = new DeviceData(new DeviceIdentity("Recycler", "Till 1", "Glory", "CI-10", "SN42", "B", "1"), new ArrayList<>(List.of(firmware)));

        // toJson yields members without braces, so they are wrapped in {} before parsing.
        JSONObject json = new JSONObject("{" + data.toJson() + "}");
        assertEquals("SN42", json.getJSONObject("iobj_device_identity").getString("is_serial"));
        assertEquals("2.1", json.getJSONArray("iobj_device_datas").getJSONObject(0).getString("is_value"));
    }

    /** The control panel's signals, as the API logs them: an ejection is signalled as one. */
    @Test
    public void anEjectionIsSignalledAsAnEjection() {
        List<String> signals = new ArrayList<>();
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // A message like " SIGNAL name ..." splits into "", "SIGNAL", name, so index 2 is
                // the signal's name.
                if (record.getMessage().startsWith(" SIGNAL ")) signals.add(record.getMessage().split(" ")[2]);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached only around the two calls and removed afterwards, so later
        // logging is not collected.
        Logger.getLogger("fr.renvovex").addHandler(log);
        AdministrationSignals.sendTransferSignal(new ArrayList<>(), new NumericStatus());
        AdministrationSignals.sendEjectionSignal(new ArrayList<>(), CassetteLocation.CASHBOX, new NumericStatus());
        Logger.getLogger("fr.renvovex").removeHandler(log);
        assertEquals(List.of("ApiManager.crCashRecycler.signalTransferred", "ApiManager.crCashRecycler.signalEjected"), signals);
    }
}
