/*
 * Stand-in for the SOAP cash machine that com.solvovex.glory.ControllerGlory drives (a device): a
 * loopback HTTP server answering its SOAP operations, which sends its events to the event server
 * the app registers (TCP, XML frames ended by a 0 byte), with a cash inventory in one currency.
 * A payment waits for the cash a customer inserts (insert), then gives the change back out of
 * the inventory; cancel is the customer's cancel key.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP operations are dispatched by the local name of the first Body child with "Request" removed,
 * and all state (inventory in cents, sessions, the occupying user, the running payment or refill)
 * is guarded by this object's lock. Open must come first, since every other operation needs its
 * session ID, and the money operations also need that session's user to hold the machine through
 * Occupy. A Change of a positive amount parks its HTTP thread on the payment's latch until insert,
 * cancel, ChangeCancel or UpdateManualDepositTotal finishes it, while a negative amount pays out
 * at once, all or nothing. A heartbeat sends the status every 10 seconds to the registered event
 * socket.
 */
public class GloryServer {

    private static final int OK = 0, CANCEL = 1, OCCUPIED = 3, CHANGE_SHORTAGE = 10, INCOMPLETE = 100, ERROR = 99;
    private static final int IDLE = 1000, IDLE_OCCUPIED = 1500, DEPOSIT_BUSY = 2000;

    private final String currency;
    /** Count of each denomination in cents, largest first. */
    private final TreeMap<Integer, Integer> inventory = new TreeMap<>((a, b) -> b - a);
    private final Set<Integer> refused = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer http;
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
    private String occupiedBy;
    private Socket events;
    private Payment payment;
    private List<Integer> refill;

    /** The payment waiting for the customer's cash, and its answer once done. */
    private static class Payment {
        int amount;
        final List<Integer> deposits = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        String answer;
    }

    /**
     * @param address where to listen, port 0 for any free one
     * @param content count of each denomination at start
     */
    public GloryServer(InetSocketAddress address, String currency, Map<BigDecimal, Integer> content) throws IOException {
        this.currency = currency;
        content.forEach((value, count) -> inventory.put(cents(value), count));
        http = HttpServer.create(address, 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::answer);
        heartbeat.scheduleAtFixedRate(() -> sendEvent("<StatusResponse><Status>" + status() + "</Status></StatusResponse>"), 10, 10, TimeUnit.SECONDS);
    }

    public void start() {
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
        heartbeat.shutdownNow();
        closeEvents();
    }

    /** The address for the app's settings: host:port. */
    public String getAddress() {
        return http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public synchronized Map<BigDecimal, Integer> getInventory() {
        Map<BigDecimal, Integer> content = new TreeMap<>();
        inventory.forEach((value, count) -> content.put(BigDecimal.valueOf(value, 2), count));
        return content;
    }

    /**
     * A customer inserts a note or a coin, into the payment or the refill running; a refused
     * denomination is given back at once.
     */
    public synchronized void insert(BigDecimal value) {
        int piece = cents(value);
        List<Integer> counted = payment != null ? payment.deposits : refill;
        if (counted == null) {
            throw new IllegalStateException("no payment or refill waiting for cash");
        }
        if (refused.contains(piece)) {
            return;
        }
        counted.add(piece);
        inventory.merge(piece, 1, Integer::sum);
        sendEvent("<InventoryResponse result=\"0\">" + cash(1, counts(counted)) + cash(3, inventory) + "</InventoryResponse>");
        if (payment != null && sum(payment.deposits) >= payment.amount) {
            giveChange();
        }
    }

    /** The customer cancels the payment on the machine: the cash inserted is given back. */
    public synchronized void cancel() {
        if (payment == null) {
            throw new IllegalStateException("no payment running");
        }
        payment.deposits.forEach(piece -> inventory.merge(piece, -1, Integer::sum));
        finish("<ChangeResponse result=\"" + CANCEL + "\">" + cash(1, counts(payment.deposits)) + "</ChangeResponse>");
    }

    private void giveChange() {
        int paid = sum(payment.deposits);
        List<Integer> change = take(paid - payment.amount, false);
        String answer = cash(1, counts(payment.deposits)) + cash(2, counts(change));
        if (sum(change) == paid - payment.amount) {
            finish("<ChangeResponse result=\"" + OK + "\">" + answer + "</ChangeResponse>");
        } else {
            finish("<ChangeResponse result=\"" + INCOMPLETE + "\">" + answer + "</ChangeResponse>");
            sendEvent("<IncompleteTransaction><Amount>" + paid + "</Amount></IncompleteTransaction>");
        }
    }

    private void finish(String answer) {
        payment.answer = answer;
        payment.done.countDown();
        payment = null;
    }

    /**
     * Takes this amount out of the inventory, largest denominations first; with all, nothing
     * unless the whole amount can be taken.
     */
    private List<Integer> take(int amount, boolean all) {
        List<Integer> taken = new ArrayList<>();
        int rest = amount;
        for (Map.Entry<Integer, Integer> entry : inventory.entrySet()) {
            for (int i = 0; i < entry.getValue() && entry.getKey() <= rest; i++) {
                taken.add(entry.getKey());
                rest -= entry.getKey();
            }
        }
        if (all && rest != 0) {
            return new ArrayList<>();
        }
        taken.forEach(piece -> inventory.merge(piece, -1, Integer::sum));
        return taken;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try {
            Document document = parse(exchange);
            Element operation = firstElement((Element) document.getElementsByTagNameNS("*", "Body").item(0));
            body = operate(operation.getLocalName(), operation);
        } catch (Exception e) {
            body = "<Error result=\"" + ERROR + "\"/>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String operate(String request, Element operation) throws Exception {
        String name = request.replace("Request", "");
        Payment waiting;
        synchronized (this) {
            if (name.equals("Open")) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, text(operation, "User"));
                return "<OpenResponse result=\"" + OK + "\"><SessionID>" + session + "</SessionID></OpenResponse>";
            }
            String user = sessions.get(text(operation, "SessionID"));
            if (user == null) {
                return reply(name, ERROR, "");
            }
            boolean holder = user.equals(occupiedBy);
            switch (name) {
                case "Occupy":
                    if (occupiedBy != null && !holder) {
                        return reply(name, OCCUPIED, "");
                    }
                    occupiedBy = user;
                    return reply(name, OK, "");
                case "Release":
                    if (holder) {
                        occupiedBy = null;
                    }
                    return reply(name, OK, "");
                case "RegisterEvent":
                    openEvents(text(operation, "Url"), Integer.parseInt(text(operation, "Port")));
                    return reply(name, OK, "");
                case "UnRegisterEvent":
                    closeEvents();
                    return reply(name, OK, "");
                case "Status":
                    String st = "st=\"" + status() + "\"";
                    return reply(name, OK, "<Status><Code>" + status() + "</Code><DevStatus devid=\"1\" val=\"0\" " + st + "/><DevStatus devid=\"2\" val=\"0\" " + st + "/></Status>");
                case "Inventory":
                    return reply(name, OK, cash(3, inventory));
                case "DisableDenom":
                case "EnableDenom":
                    for (Element denomination : denominations(operation)) {
                        if (name.equals("DisableDenom")) {
                            refused.add(Integer.parseInt(denomination.getAttribute("fv")));
                        } else {
                            refused.remove(Integer.parseInt(denomination.getAttribute("fv")));
                        }
                    }
                    return reply(name, OK, "");
                case "ChangeCancel":
                    if (payment != null && holder) {
                        cancel();
                    }
                    return reply(name, OK, "");
                case "UpdateManualDepositTotal":
                    if (payment != null && holder) {
                        finish("<ChangeResponse result=\"" + OK + "\">" + cash(1, counts(payment.deposits)) + "</ChangeResponse>");
                    }
                    return reply(name, OK, "");
                case "AdjustTime":
                case "Reset":
                case "OpenExitCover":
                case "CloseExitCover":
                case "LockUnit":
                case "UnlockUnit":
                    return reply(name, OK, "");
                default:
                    break;
            }
            if (!holder) {
                return reply(name, OCCUPIED, "");
            }
            switch (name) {
                case "ReturnCoins":
                    return reply(name, OK, "");
                case "StartReplenishmentFromEntrance":
                    refill = new ArrayList<>();
                    return reply(name, OK, "");
                case "EndReplenishmentFromEntrance":
                    Map<Integer, Integer> counted = counts(refill == null ? new ArrayList<>() : refill);
                    refill = null;
                    return reply(name, OK, cash(1, counted));
                case "Collect":
                    return reply(name, OK, cash(2, collect(denominations(operation))));
                case "Change":
                    int amount = Integer.parseInt(text(operation, "Amount"));
                    if (amount < 0) {
                        List<Integer> given = take(-amount, true);
                        return given.isEmpty() ? reply(name, CHANGE_SHORTAGE, "") : reply(name, OK, cash(2, counts(given)));
                    }
                    payment = new Payment();
                    payment.amount = amount;
                    waiting = payment;
                    break;
                default:
                    return reply(name, ERROR, "");
            }
        }
        waiting.done.await();
        return waiting.answer;
    }

    /** Empties the stackers of these denominations but for the Piece of each to keep. */
    private Map<Integer, Integer> collect(List<Element> denominations) {
        Map<Integer, Integer> collected = new TreeMap<>();
        for (Element denomination : denominations) {
            int piece = Integer.parseInt(denomination.getAttribute("fv"));
            int keep = Integer.parseInt(text(denomination, "Piece"));
            int held = inventory.getOrDefault(piece, 0);
            if (held > keep) {
                collected.put(piece, held - keep);
                inventory.put(piece, keep);
            }
        }
        return collected;
    }

    private int status() {
        return payment != null || refill != null ? DEPOSIT_BUSY : occupiedBy != null ? IDLE_OCCUPIED : IDLE;
    }

    private String reply(String name, int result, String content) {
        return "<" + name + "Response result=\"" + result + "\">" + content + "</" + name + "Response>";
    }

    private String cash(int type, Map<Integer, Integer> counts) {
        StringBuilder cash = new StringBuilder("<Cash type=\"" + type + "\">");
        counts.forEach((piece, count) -> cash.append("<Denomination cc=\"").append(currency).append("\" fv=\"").append(piece)
                .append("\" devid=\"").append(piece >= 500 ? 1 : 2).append("\"><Piece>").append(count).append("</Piece><Status>0</Status></Denomination>"));
        return cash.append("</Cash>").toString();
    }

    private void openEvents(String host, int port) throws IOException {
        if (events == null || events.isClosed()) {
            events = new Socket(host, port);
        }
    }

    private synchronized void closeEvents() {
        try {
            if (events != null) {
                events.close();
            }
        } catch (IOException ignored) {
        }
        events = null;
    }

    private synchronized void sendEvent(String frame) {
        if (events != null) {
            try {
                OutputStream out = events.getOutputStream();
                out.write(frame.getBytes(StandardCharsets.US_ASCII));
                out.write(0);
                out.flush();
            } catch (IOException e) {
                closeEvents();
            }
        }
    }

    private static Document parse(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(exchange.getRequestBody());
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("empty " + parent.getLocalName());
    }

    private static String text(Element parent, String name) {
        NodeList found = parent.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static List<Element> denominations(Element operation) {
        List<Element> list = new ArrayList<>();
        NodeList found = operation.getElementsByTagNameNS("*", "Denomination");
        for (int i = 0; i < found.getLength(); i++) {
            list.add((Element) found.item(i));
        }
        return list;
    }

    private static Map<Integer, Integer> counts(List<Integer> pieces) {
        Map<Integer, Integer> counts = new TreeMap<>();
        pieces.forEach(piece -> counts.merge(piece, 1, Integer::sum));
        return counts;
    }

    private static int sum(List<Integer> pieces) {
        return pieces.stream().mapToInt(Integer::intValue).sum();
    }

    private static int cents(BigDecimal value) {
        return value.movePointRight(2).intValueExact();
    }
}
