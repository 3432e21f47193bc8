/*
 * Stand-in for the unattended terminal's REST service (a service in front of a device), for
 * tests: a loopback HTTP server on 127.0.0.1 that answers the paths the pi_api client calls and
 * keeps every request it gets. A sale of a positive amount waits for the delivery box answer
 * (201, userActionRequired DELIVERYBOX); a delivered box completes it (SUCCESS, with receipts), an
 * undelivered one reverses it (REVERSED); a pre-authorisation is approved at once; an abort drops
 * the waiting payment. Token requests get a new request ID; terminal actions report the terminal
 * status and the last receipt.
 */
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PiApiServer implements Closeable {
    private final HttpServer server;
    private JsonObject pending;
    private List<String> lastReceipt = new ArrayList<>();
    private int nextRequestId = 1;
    private String display = "";
    /** Every request received, as "METHOD path body". */
    public final List<String> received = new ArrayList<>();

    public PiApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestMethod() + " " + path + " " + body);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int code = 200;
        switch (path) {
            case "/payment": {
                BigDecimal amount = request.has("amount") ? request.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
                String type = request.has("paymentType") ? request.get("paymentType").getAsString() : "SALE";
                if (amount.signum() <= 0) {
                    code = 400;
                    answer.addProperty("result", "FAILURE");
                } else if (type.equals("SALE")) {
                    pending = request;
                    display = "DELIVER " + amount.toPlainString() + " " + string(request, "currency");
                    code = 201;
                    answer.addProperty("userActionRequired", "DELIVERYBOX");
                    answer.addProperty("requestId", string(request, "requestId"));
                } else {
                    answer.addProperty("result", "SUCCESS");
                    answer.addProperty("amount", amount);
                }
                break;
            }
            case "/payment/deliverybox":
                if (pending == null) {
                    code = 409;
                    answer.addProperty("result", "FAILURE");
                    break;
                }
                boolean delivered = request.has("deliverySuccessful") && request.get("deliverySuccessful").getAsBoolean();
                String amount = pending.get("amount").getAsBigDecimal().toPlainString() + " " + string(pending, "currency");
                answer.addProperty("requestId", string(pending, "requestId"));
                answer.addProperty("result", delivered ? "SUCCESS" : "REVERSED");
                answer.add("amount", pending.get("amount"));
                answer.addProperty("currency", string(pending, "currency"));
                lastReceipt = List.of(delivered ? "PAYMENT" : "REVERSAL", amount, "REF " + string(pending, "requestId"));
                answer.add("customerReceipt", new Gson().toJsonTree(lastReceipt));
                answer.add("merchantReceipt", new Gson().toJsonTree(lastReceipt));
                pending = null;
                display = "";
                break;
            case "/payment/abort":
                answer.addProperty("result", pending == null ? "NOTHING_TO_ABORT" : "ABORTED");
                pending = null;
                display = "";
                break;
            case "/payment/displaymessage":
                answer.addProperty("mainText", display);
                break;
            case "/token":
                answer.addProperty("requestID", String.valueOf(nextRequestId++));
                break;
            default:
                if (!path.startsWith("/terminal/")) {
                    code = 404;
                    break;
                }
                answer.addProperty("result", "SUCCESS");
                answer.addProperty("terminalStatus", pending == null ? "IDLE" : "BUSY");
                answer.add("receipt", new Gson().toJsonTree(lastReceipt));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
