/*
 * Stand-in for the cash recycler (a device): a loopback server answering the WebSocket RPC API
 * that fr.selranor.api.ApiManager speaks, with a cash inventory in one currency that takes the
 * cash a customer inserts (insert) and dispenses the change of a payment.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class CashRecyclerServer extends WebSocketServer {

    private static final int OK = 0;
    private static final int ABORTED = 10;
    private static final int INVALID_SESSION = 20;
    private static final int NOT_IMPLEMENTED = 23;
    private static final int NO_CHANGE = 40;

    private final String currency;
    /** Count of each denomination, largest first. */
    private final TreeMap<BigDecimal, Integer> inventory = new TreeMap<>((a, b) -> b.compareTo(a));
    private final Set<String> sessions = new HashSet<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Payment payment;

    /** The payment waiting for the customer's cash. */
    private static class Payment {
        WebSocket connection;
        JsonObject call;
        BigDecimal amount;
        final List<BigDecimal> deposits = new ArrayList<>();
    }

    /**
     * @param address  where to listen, port 0 for any free one
     * @param currency the currency of the cash
     * @param content  count of each denomination at start
     */
    public CashRecyclerServer(InetSocketAddress address, String currency, Map<BigDecimal, Integer> content) {
        super(address);
        this.currency = currency;
        for (Map.Entry<BigDecimal, Integer> entry : content.entrySet()) {
            inventory.put(entry.getKey().setScale(2), entry.getValue());
        }
        setReuseAddr(true);
    }

    /** Starts listening and returns once the port is open. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    public synchronized Map<BigDecimal, Integer> getInventory() {
        return new TreeMap<>(inventory);
    }

    /**
     * A customer inserts a note or a coin: it goes to the payment waiting, which ends once paid.
     */
    public synchronized void insert(BigDecimal value) {
        if (payment == null) {
            throw new IllegalStateException("no payment waiting for cash");
        }
        value = value.setScale(2);
        payment.deposits.add(value);
        inventory.merge(value, 1, Integer::sum);
        BigDecimal paid = sum(payment.deposits);
        if (paid.compareTo(payment.amount) >= 0) {
            Payment done = payment;
            payment = null;
            List<BigDecimal> change = takeChange(paid.subtract(done.amount));
            if (change == null) {
                // the machine can't give the change back: it returns the customer's cash
                for (BigDecimal deposit : done.deposits) {
                    inventory.merge(deposit, -1, Integer::sum);
                }
                answerPayment(done, NO_CHANGE, "Not enough change", done.deposits, BigDecimal.ZERO);
            } else {
                answerPayment(done, OK, "", change, paid.subtract(done.amount));
            }
        }
    }

    @Override
    public synchronized void onMessage(WebSocket connection, String message) {
        JsonObject call = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("cm_ws_rpc_call");
        String function = call.get("function").getAsString();
        String session = call.has("session_id") ? call.get("session_id").getAsString() : "";
        JsonObject params = call.get("params") != null && call.get("params").isJsonObject() ? call.getAsJsonObject("params") : new JsonObject();
        JsonObject result = call.get("result") != null && call.get("result").isJsonObject() ? call.getAsJsonObject("result") : new JsonObject();
        if (function.equals("API.handshake")) {
            if (session.isEmpty() || !sessions.contains(session)) {
                session = UUID.randomUUID().toString();
                sessions.add(session);
            }
            call.addProperty("session_id", session);
            connection.send(answer(call, OK, "", null));
            JsonObject online = new JsonObject();
            online.addProperty("ie_event", 3);
            online.addProperty("ie_state", 2);
            JsonObject signal = new JsonObject();
            signal.addProperty("function", "API.crCashRecycler.signalEventState");
            signal.addProperty("job_id", UUID.randomUUID().toString());
            signal.add("params", online);
            connection.send(answer(signal, OK, "", null));
            return;
        }
        if (!sessions.contains(session)) {
            connection.send(answer(call, INVALID_SESSION, "Invalid session", result));
            return;
        }
        String name = function.replaceAll("_[0-9a-f]+$", "");
        switch (name) {
            case "API.crCashRecycler.payTransaction":
                if (payment != null) {
                    connection.send(answer(call, ABORTED, "A payment is already running", result));
                    return;
                }
                payment = new Payment();
                payment.connection = connection;
                payment.call = call;
                payment.amount = decimal(params, "adc_transaction_amount", decimal(params, "adc_whole_transaction_amount", BigDecimal.ZERO));
                return;
            case "API.crCashRecycler.stop":
            case "API.crCashRecycler.endTransaction":
                if (payment != null) {
                    Payment cancelled = payment;
                    payment = null;
                    for (BigDecimal deposit : cancelled.deposits) {
                        inventory.merge(deposit, -1, Integer::sum);
                    }
                    answerPayment(cancelled, ABORTED, "Payment cancelled", cancelled.deposits, BigDecimal.ZERO);
                }
                connection.send(answer(call, OK, "", result));
                return;
            case "API.crCashRecycler.cashInventory":
                JsonArray inventoryList = new JsonArray();
                JsonArray total = new JsonArray();
                for (Map.Entry<BigDecimal, Integer> entry : inventory.entrySet()) {
                    JsonObject line = amount(entry.getKey(), entry.getValue());
                    line.addProperty("ie_cassette_location", 0);
                    inventoryList.add(line);
                }
                JsonObject totalAmount = new JsonObject();
                totalAmount.addProperty("is_currency", currency);
                totalAmount.addProperty("idc_amount", total());
                total.add(totalAmount);
                result.add("alst_inventory", inventoryList);
                result.add("ahash_total", total);
                break;
            case "API.crCashRecycler.dispense":
                List<BigDecimal> wanted = new ArrayList<>();
                for (JsonElement element : params.getAsJsonArray("alst_amounts_to_dispense")) {
                    for (int i = 0; i < element.getAsJsonObject().get("ii_quantity").getAsInt(); i++) {
                        wanted.add(element.getAsJsonObject().get("idc_value").getAsBigDecimal().setScale(2));
                    }
                }
                for (BigDecimal value : wanted) {
                    if (inventory.getOrDefault(value, 0) < wanted.stream().filter(value::equals).count()) {
                        connection.send(answer(call, NO_CHANGE, "Not enough cash", result));
                        return;
                    }
                }
                wanted.forEach(value -> inventory.merge(value, -1, Integer::sum));
                result.add("alst_amounts_dispensed", amounts(wanted));
                break;
            case "API.crCashRecycler.mainCurrency":
                result.addProperty("a_result", currency);
                break;
            case "API.crCashRecycler.isCurrentDeviceStarted":
            case "API.canUserExecuteFunction":
                result.addProperty("a_result", true);
                break;
            case "API.crCashRecycler.start":
            case "API.crCashRecycler.dialogValid":
            case "API.crCashRecycler.dialogCancel":
            case "API.clientSignal":
                break;
            default:
                connection.send(answer(call, NOT_IMPLEMENTED, "Function not implemented : " + function, result));
                return;
        }
        connection.send(answer(call, OK, "", result));
    }

    private void answerPayment(Payment done, int code, String message, List<BigDecimal> dispensed, BigDecimal balance) {
        JsonObject result = done.call.getAsJsonObject("result");
        result.add("alst_transaction_deposits", amounts(done.deposits));
        result.add("alst_transaction_dispensed", amounts(dispensed));
        result.addProperty("adc_transaction_amount_balance", balance);
        if (done.connection.isOpen()) {
            done.connection.send(answer(done.call, code, message, result));
        }
    }

    /** Takes the change out of the inventory, largest denominations first; null when it can't. */
    private List<BigDecimal> takeChange(BigDecimal change) {
        List<BigDecimal> taken = new ArrayList<>();
        BigDecimal rest = change;
        for (Map.Entry<BigDecimal, Integer> entry : inventory.entrySet()) {
            int count = Math.min(entry.getValue(), rest.divideToIntegralValue(entry.getKey()).intValue());
            for (int i = 0; i < count; i++) {
                taken.add(entry.getKey());
            }
            rest = rest.subtract(entry.getKey().multiply(BigDecimal.valueOf(count)));
        }
        if (rest.signum() != 0) {
            return null;
        }
        taken.forEach(value -> inventory.merge(value, -1, Integer::sum));
        return taken;
    }

    private String answer(JsonObject call, int code, String message, JsonObject result) {
        JsonObject status = new JsonObject();
        status.addProperty("ii_status", code);
        status.addProperty("is_message", message);
        status.add("islst_warnings", new JsonArray());
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"function", "job_id", "session_id"}) {
            if (call.has(key)) {
                answer.add(key, call.get(key));
            }
        }
        answer.add("status", status);
        if (result != null) {
            answer.add("result", result);
        }
        if (call.has("params") && result == null) {
            answer.add("params", call.get("params"));
        }
        JsonObject root = new JsonObject();
        root.add("cm_ws_rpc_call", answer);
        return root.toString();
    }

    private JsonArray amounts(List<BigDecimal> values) {
        TreeMap<BigDecimal, Integer> counts = new TreeMap<>();
        values.forEach(value -> counts.merge(value, 1, Integer::sum));
        JsonArray list = new JsonArray();
        counts.forEach((value, count) -> list.add(amount(value, count)));
        return list;
    }

    private JsonObject amount(BigDecimal value, int quantity) {
        JsonObject amount = new JsonObject();
        amount.addProperty("is_currency", currency);
        amount.addProperty("idc_value", value);
        amount.addProperty("ii_quantity", quantity);
        return amount;
    }

    private BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<BigDecimal, Integer> entry : inventory.entrySet()) {
            total = total.add(entry.getKey().multiply(BigDecimal.valueOf(entry.getValue())));
        }
        return total;
    }

    private static BigDecimal sum(List<BigDecimal> values) {
        return values.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal decimal(JsonObject params, String key, BigDecimal otherwise) {
        return params.has(key) && params.get(key).isJsonPrimitive() ? params.get(key).getAsBigDecimal() : otherwise;
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
