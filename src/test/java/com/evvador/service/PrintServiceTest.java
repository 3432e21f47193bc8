/*
 * Prints through PrintService to ESC/POS network printers on the raw port, read back by an
 * EscPosPrinter listening on this process's own loopback address. Each test opens the test shop,
 * stores a network printer with networkPrinter, builds notes whose taxes TaxeManager computes,
 * calls the service directly and reads the printed text with awaitText. The cases are a closed
 * ticket with a footer too long for one line, a kitchen slip withheld for lack of a licence, the
 * end-of-day totals, and two failing printers. In both failing cases the printer is marked
 * unavailable and the task stays queued. stopService destroys the service after each test.
 */
package com.evvador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.TestShop;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.taxes.TaxeManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.DeviceModel;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.DeviceType;
import com.evvador.printing.model.MyPrinter;
import com.evvador.printing.tasks.PrintingTasksManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import standins.EscPosPrinter;

/**
 * Tickets and kitchen slips printed through the print service to network printers (ESC/POS on the
 * raw printing port), stood in for on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {
    /** The raw printing port DevicePrinter opens on a network printer. */
    public static final int RAW_PORT = 9100;
    /**
     * The printers' address: a loopback address of this process's own, so that the printer
     * stand-in of another build running these tests on this machine at the same time, on the same
     * port of 127.0.0.1, neither takes this one's tickets nor answers where none should.
     */
    private static final long PID = ProcessHandle.current().pid();
    public static final String HOST = "127." + (PID >> 16 & 255) + "." + (PID >> 8 & 255) + "." + (PID & 255);
    /**
     * Milliseconds, used both by awaitText and by the unavailable-printer poll.
     */
    private static final long TIMEOUT = 20000;

    private ServiceController<PrintService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The printer is named from its type and address, connects over WiFi_Ethernet to that address,
     * serves one device type and one rubric, and is stored in the database, where the print
     * service looks for printers.
     */
    public static MyPrinter networkPrinter(DeviceType type, String address, long rubric) {
        MyPrinter printer = new MyPrinter(0, type + " " + address, ConnectionMode.WiFi_Ethernet.toString(),
                new ArrayList<>(Arrays.asList(type.toString())), new ArrayList<>(Arrays.asList(rubric)), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), address, 64, MyPrinter.DEFAULT_BAUDRATE, true, false, MyPrinter.DEFAULT_NO_ENCODE);
        // Default_ESCPOS, so what is sent is ESC/POS.
        printer.setModel(DeviceModel.Default_ESCPOS.toString());
        MyApplication.getInstance().getDatabase().printerHelper.insert(printer);
        return printer;
    }

    private PrintService startService() {
        // Created but never given a start command: the tests call its methods directly on the
        // instance.
        service = Robolectric.buildService(PrintService.class).create();
        return service.get();
    }

    private static OrderDetail line(long id, long rubric, String name, float price, int quantity) {
        // Builds an order line of quantity units of a product with the given id, rubric and price;
        // rubric 1 matches the rubric given to networkPrinter in every test.
        return new OrderDetail(new Orderable(id, rubric, name, name, TestShop.SINGLE, price, 0, false, false, 0, "", 0, false, false), quantity);
    }

    private static NoteTicket note(long level, OrderDetail... lines) {
        NoteTicket note = new NoteTicket(MyApplication.getInstance(), 1, 1, 1, "T", "VENTE", "1.0", new SaleMethod(1, "SUR PLACE"),
                "2024-03-01 12:00:00", new ArrayList<>(Arrays.asList(lines)), "", null, level, 1, "1-N00000001", 7, "T-7",
                new PaymentArrayList(), "Shop", "", "", "", "BE", new UserLog(1), new JsonObject());
        // Taxes are computed after the note is built, so totals such as totalHT are set before
        // printing.
        new TaxeManager().process(MyApplication.getInstance(), note);
        return note;
    }

    @Test
    public void aClosedTicketPrintsItsLinesAndTotalsOnTheNetworkPrinter() throws Exception {
        TestShop.open();
        networkPrinter(DeviceType.Ticket, HOST, 1);
        NoteTicket ticket = note(NoteTicket.CLOSED, line(1, 1, "STEAK", 18.5f, 1), line(2, 1, "BEER", 4.5f, 2));
        // One cash payment of 27.5, the whole total: 18.5 + 2 × 4.5.
        ticket.getPayments().add(new Movement(1, 1, new PaymentMean(MovementConstant.CONSTANT_CASH, "CASH"), 27.5f, "2024-03-01 12:00:00", "2024-03-01", "", 1, null));
        // a footer message whose link is wider than the paper
        LocalPreferenceManager.getInstance(MyApplication.getInstance()).putString(LocalPreferenceConstant.printPromoMsg,
                "Order online: https://shop.example/menu?utm_source=ticket&utm_medium=print&utm_campaign=spring");

        // The printer listens before the service is asked to print; try-with-resources closes it
        // at the end.
        try (EscPosPrinter printer = new EscPosPrinter(HOST, RAW_PORT)) {
            startService().noteOrTicket(ticket);

            // Expected amounts are formatted the way the ticket formats them, so the test follows
            // the account's decimals and the locale's separator.
            String total = Tools.roundDecimals(MyApplication.getInstance(), 27.5f);
            // Waits for the payment line, then checks the other lines in the text returned.
            String printed = printer.awaitText("CASH : " + total, TIMEOUT);
            assertTrue(printed, printed.contains("1   STEAK"));
            assertTrue(printed, printed.contains("2   BEER"));
            assertTrue(printed, printed.contains("Total " + total));
            assertTrue(printed, printed.contains("HT : " + Tools.roundDecimals(MyApplication.getInstance(), ticket.totalHT)));
            assertTrue(printed, printed.contains("1   CASH : " + total));
            // The link is wider than the paper, so its end and the message's start are checked
            // apart; a wrap between them does not fail the test.
            assertTrue(printed, printer.awaitText("campaign=spring", TIMEOUT).contains("Order online:"));
        }
    }

    /** Behind the licence check: the account holds no till licence, so no kitchen slip goes out. */
    @Test
    public void aKitchenSlipIsRefusedWithoutATillLicence() throws Exception {
        TestShop.open();
        networkPrinter(DeviceType.Prepare, HOST, 1);
        NoteTicket note = note(NoteTicket.ONGOING, line(1, 1, "STEAK", 18.5f, 1));

        try (EscPosPrinter kitchen = new EscPosPrinter(HOST, RAW_PORT)) {
            startService().prepare(1, note);
            // Waits only 1000 ms; an empty result means no text containing STEAK arrived.
            assertEquals("", kitchen.awaitText("STEAK", 1000));
        }
    }

    @Test
    public void aPrinterThatRefusesTheConnectionLeavesItsTaskPending() throws Exception {
        TestShop.open();
        // Nothing listens on HOST at RAW_PORT in this test, so the connection is refused.
        MyPrinter device = networkPrinter(DeviceType.Ticket, HOST, 1);
        aTicketStaysPendingOn(device);
    }

    /** A ticket sent to the printer: the printer is marked unavailable and the task stays queued. */
    private void aTicketStaysPendingOn(MyPrinter device) throws Exception {
        PrintService printService = startService();

        printService.noteOrTicket(note(NoteTicket.CLOSED, line(1, 1, "STEAK", 18.5f, 1)));

        DevicePrinter printer = printService.getPrinter(device.id);
        // Polls every 100 ms for up to TIMEOUT until the service marks the printer unavailable.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!printer.unavailablePrinter && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(printer.unavailablePrinter);
        // After the failure, the ticket's task is still the one task queued for that printer.
        assertEquals(1, PrintingTasksManager.Companion.getInstance().getPrinterTasks(device.id).getTasks().size());
    }

    @Test
    public void aPrinterThatDropsTheConnectionLeavesItsTaskPending() throws Exception {
        TestShop.open();
        MyPrinter device = networkPrinter(DeviceType.Ticket, HOST, 1);
        // Bound to the printer's own HOST and RAW_PORT; SO_REUSEADDR set before bind lets it bind
        // while an earlier socket on the port lingers in TIME_WAIT.
        try (ServerSocket dropping = new ServerSocket()) {
            dropping.setReuseAddress(true);
            dropping.bind(new InetSocketAddress(InetAddress.getByName(HOST), RAW_PORT));
            Thread reset = new Thread(() -> {
                while (true) {
                    try (Socket socket = dropping.accept()) {
                        // Linger on with a zero timeout makes close send a reset, so each
                        // connection is dropped as soon as it is accepted.
                        socket.setSoLinger(true, 0);
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            // A daemon thread never keeps the JVM running.
            reset.setDaemon(true);
            reset.start();
            aTicketStaysPendingOn(device);
        }
    }

    @Test
    public void theEndOfDayPrintsTheDaysTotalsPerPaymentMean() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        networkPrinter(DeviceType.Ticket, HOST, 1);
        // Sale method 1 is written as a full row, the same id the note's SaleMethod uses.
        db.saleMethodHelper.insert(new JSONArray("[{id:1,name:'SUR PLACE',archive:0,auto_open:0,ticket_delivery:0,keyboard_info:-99,"
                + "enable_note:1,enable_order:0,enable_closing_day:1,kitchen_level:1,enable_online_order:0,enable_delivery:0,"
                + "enable_shipping_cost:0,minimum_order:'',limit_order_slot:'',limit_order_gap:'',order_slot:15,color:'#111111'}]"));
        // The first ten characters of Tools.now, shared by the service, the note, the payment and
        // the report.
        String day = Tools.now().substring(0, 10);
        Service service = new Service(0, day, 1, Tools.now(), "", true, 100f, 0f, false, 0);
        // The id returned by insert is set back so that the note below points at the stored row.
        service.setId(db.serviceHelper.insert(service));
        NoteTicket ticket = note(NoteTicket.CLOSED, line(1, 1, "STEAK", 18.5f, 1), line(2, 1, "BEER", 4.5f, 2));
        ticket.idTicket = 0;
        ticket.setService(service);
        ticket.serviceDate = day;
        ticket.getPayments().add(new Movement(1, 1, new PaymentMean(MovementConstant.CONSTANT_CASH, "CASH"), 27.5f, Tools.now(), day, "", 1, null));
        db.noteHelper.insert(MyApplication.getInstance(), ticket, false);

        try (EscPosPrinter printer = new EscPosPrinter(HOST, RAW_PORT)) {
            // The end-of-period report for that day is printed on the ticket printer.
            startService().launchFlashInfo(new EndOfPeriod(MyApplication.getInstance(), day, "Shop", 0));

            String total = Tools.roundDecimals(MyApplication.getInstance(), 27.5f);
            String printed = printer.awaitText("1 CASH", TIMEOUT);
            assertTrue(printed, printed.contains("Total TTC : " + total));
            // Any run of spaces may separate "1 CASH" from the amount; (?s) lets .* cross line
            // breaks.
            assertTrue(printed, printed.matches("(?s).*1 CASH +" + total + ".*"));
        }
    }
}
