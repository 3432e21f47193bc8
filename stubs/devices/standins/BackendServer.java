/*
 * Stand-in for the account's back-office server, which every business call of the app goes to
 * (MyHttpConnection), for tests and tries: a loopback HTTP server that serves the catalogue it is
 * started with (accounts, point of sale, products, rubrics, payment means...: the JSON answers of
 * the paths the synchronisation and the screens read), keeps what the app sends and serves it
 * back. It is also the licence server and never grants a licence: the account it serves is always
 * deactivated and expired, and a licence request is refused.
 *
 * The catalogue is a JSON object: "accounts" lists {mail, password, user_key}; every other member
 * is a path ("/products") with the answer of a GET of it. A GET of a path not in it answers an
 * empty list. A GET of "<path>/<id>" answers the element of that id of <path>'s list. GET
 * parameters naming a field of the list's elements select those with that value; limit_from and
 * limit_to page the list. A POST adds its object to the path's list (or updates the element of
 * "<path>/<id>"), merges it into an answer that is an object, or adds each element of its "list";
 * a DELETE, or a POST with action DELETE, removes the element. Answers carry "code" (1), the new
 * (or deleted) "id", the stored "object", the request's parameters (under "args" and under
 * "request", where the app's callers read them back) and a "date". With accounts, a
 * request whose key is not one of theirs gets HTTP 401. POST /login takes {mail, password} and
 * answers the user key. What is stored gets the fields the server adds, as the catalogue's own
 * elements carry them: an operator its profile, a note attribute its flags, an option category its
 * type, with a product made for each of its values. POST /invoice/{ticket} gives the ticket its
 * invoice reference, POST /tickets/mail/{ticket} keeps the mail under /mails, and POST
 * /advance_payments credits the client's account and answers the client too. GET /fidelity_history
 * gives a client's fidelity offers, with filter 0 those in progress and 1 those validated (whose
 * points reached the rule's input value); GET /clients with a reference finds the clients holding
 * it among their references, and POST /client_cards makes each new card a client of its own, known
 * by the card's reference alone, kept under /clients and answered.
 * An order posted gets its reference (W-501 on, by the count of orders held) and the link of its
 * page, a ticket served the address of its document, and POST /token a sign-in redirection with a
 * token: these addresses are plain pages of the stand-in (/pages/...: an order's or a ticket's
 * reference, lines and total; the sign-in page names the account).
 * It computes the answers the back office computes: a client's account (GET /account_balance at
 * reference_date, /account_statement over from_date..to_date, of every client or of /{id}) from
 * the client's credit_amount and the movements it was sent (advance payments, and the settlements
 * POST /account_balance keeps, dated), as debit less credit; the stock check before payment
 * (POST /stocks/{point of sale}: each product of the note's lines with its stock before and after
 * them, from that point of sale's stock list and the inputs posted to /stocks/list); and the
 * statistics (GET /general/statistics and /payments/statistics) of the tickets sent in the period.
 * An order posted is kept and served in the shape the back office answers it: its point of sale,
 * client and level (/order_levels) as held under their ids, and its credit_fidelity_amount, what
 * its fidelity lines (product -6) take off.
 *
 * Start: java -cp target/test-classes:<gson jar> standins.BackendServer PORT [CATALOGUE.json]
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.UUID;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements Closeable {

    private static final Pattern ID_PATH = Pattern.compile("(.*)/(\\d+)");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, JsonObject> answers = new HashMap<>();
    private final JsonArray accounts;
    private long nextId = 100;
    /** Every request received, as "METHOD path body-or-query". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public BackendServer(int port, JsonObject catalogue) throws IOException {
        JsonObject copy = catalogue.deepCopy();
        accounts = copy.has("accounts") ? copy.remove("accounts").getAsJsonArray() : new JsonArray();
        for (Map.Entry<String, JsonElement> entry : copy.entrySet()) {
            answers.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static JsonObject catalogue(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What the server holds at a path: the list its GET serves. */
    public synchronized JsonArray list(String path) {
        JsonObject answer = answers.get(path);
        return answer != null && answer.has("list") ? answer.getAsJsonArray("list").deepCopy() : new JsonArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        received.add(method + " " + path + " " + (method.equals("GET") ? (query == null ? "" : query) : body));
        if (path.startsWith("/pages/")) { page(exchange, path, params(query)); return; }
        String key = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        JsonObject answer;
        if (!path.equals("/login") && exchange.getRequestHeaders().containsKey("Authorization") && accounts.size() > 0 && account("user_key", key) == null) {
            answer = refusal("CODE_ERR_NOT_VALID");
            send(exchange, 401, answer);
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            answer = upload(exchange, body);
        } else {
            JsonObject args = method.equals("GET") ? params(query) : body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (path.equals("/login")) answer = login(args);
            else if (path.startsWith("/licences")) answer = refusal("CODE_ERR_NOT_VALID");
            else if (method.equals("GET") && path.equals("/fidelity_history")) answer = fidelityOffers(args);
            else if (method.equals("GET") && path.equals("/clients") && args.has("reference")) answer = clientsByReference(args);
            else if (method.equals("GET") && path.matches("/tickets(/\\d+)?")) answer = documents(get(path, args));
            else if (path.matches("/account_(balance|statement)(/\\d+)?")) answer = clientAccounts(method, path, args);
            else if (path.matches("/(general|payments)/statistics")) answer = statistics(path, args);
            else if (method.equals("GET")) answer = get(path, args);
            else if (method.equals("DELETE") || (args.has("action") && args.get("action").getAsString().equals("DELETE"))) answer = delete(path, args);
            else if (path.startsWith("/invoice/")) answer = invoice(Long.parseLong(path.substring(9)), args);
            else if (path.startsWith("/tickets/mail/")) answer = mail(Long.parseLong(path.substring(14)), args);
            else if (path.equals("/advance_payments")) answer = advancePayment(args);
            else if (path.equals("/client_cards")) answer = clientCards(args);
            else if (path.matches("/orders(/\\d+)?")) answer = order(path, args);
            else if (path.equals("/token")) answer = token(key);
            else if (path.matches("/stocks/\\d+")) answer = stockCheck(path, args);
            else answer = post(path, args);
            answer.add("args", args);
            answer.add("request", args.deepCopy());
        }
        if (!answer.has("code")) answer.addProperty("code", 1);
        if (!answer.has("date")) answer.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        send(exchange, 200, answer);
    }

    private JsonObject get(String path, JsonObject params) {
        JsonObject answer = answers.get(path);
        Matcher withId = ID_PATH.matcher(path);
        if (answer == null && withId.matches() && answers.containsKey(withId.group(1))) {
            JsonObject element = find(withId.group(1), Long.parseLong(withId.group(2)));
            JsonObject found = new JsonObject();
            found.addProperty("code", element == null ? 0 : 1);
            found.add("list", new JsonArray());
            if (element != null) {
                found.getAsJsonArray("list").add(element.deepCopy());
                found.add("object", element.deepCopy());
            }
            return found;
        }
        answer = answer == null ? emptyList() : answer.deepCopy();
        if (path.equals("/account") && answer.has("object")) {
            JsonObject account = answer.getAsJsonObject("object");
            account.addProperty("activate", 0);
            account.addProperty("expiration", "2000-01-01");
            account.addProperty("is_trial", false);
        }
        if (answer.has("list")) {
            JsonArray selected = new JsonArray();
            for (JsonElement element : answer.getAsJsonArray("list")) {
                if (matches(element, params)) selected.add(element);
            }
            int from = params.has("limit_from") ? params.get("limit_from").getAsInt() : 0;
            int count = params.has("limit_to") ? params.get("limit_to").getAsInt() : selected.size();
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(selected.size(), from + count); i++) page.add(selected.get(i));
            answer.add("list", page);
            answer.addProperty("num_rows", page.size());
        }
        return answer;
    }

    private JsonObject post(String path, JsonObject body) {
        Matcher withId = ID_PATH.matcher(path);
        String collection = withId.matches() ? withId.group(1) : path;
        JsonObject existing = answers.get(collection);
        JsonObject answer = new JsonObject();
        if (existing != null && !existing.has("list")) {
            JsonObject target = existing.has("object") ? existing.getAsJsonObject("object") : existing;
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) target.add(entry.getKey(), entry.getValue());
            answer.add("object", target.deepCopy());
            return answer;
        }
        if (body.has("list") && body.get("list").isJsonArray()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement element : body.getAsJsonArray("list")) {
                JsonObject stored = store(collection, element.getAsJsonObject().deepCopy(), 0);
                ids.add(element.getAsJsonObject().has("id") ? element.getAsJsonObject().get("id").getAsString() : stored.get("id").getAsString());
            }
            answer.addProperty("ids", String.join(",", ids));
            return answer;
        }
        JsonObject stored = store(collection, body.deepCopy(), withId.matches() ? Long.parseLong(withId.group(2)) : 0);
        answer.addProperty("id", stored.get("id").getAsLong());
        answer.add("object", stored.deepCopy());
        return answer;
    }

    private JsonObject delete(String path, JsonObject body) {
        Matcher withId = ID_PATH.matcher(path);
        String collection = withId.matches() ? withId.group(1) : path;
        long id = withId.matches() ? Long.parseLong(withId.group(2)) : body.has("id") ? body.get("id").getAsLong() : 0;
        JsonObject element = find(collection, id);
        if (element != null) answers.get(collection).getAsJsonArray("list").remove(element);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", element == null ? 0 : 1);
        answer.addProperty("id", id);
        return answer;
    }

    /** The ticket's invoice, kept under /invoices with what was posted; a ticket keeps its first reference. */
    private JsonObject invoice(long id, JsonObject body) {
        JsonObject ticket = find("/tickets", id);
        if (ticket == null) return refusal("CODE_ERR_NOT_VALID");
        if (!ticket.has("r_invoice")) {
            JsonObject invoice = body.deepCopy();
            invoice.addProperty("id_ticket", id);
            invoice.addProperty("r_invoice", String.format("F%05d", list("/invoices").size() + 1));
            ticket.add("r_invoice", store("/invoices", invoice, 0).get("r_invoice"));
        }
        JsonObject answer = new JsonObject();
        answer.add("r_invoice", ticket.get("r_invoice"));
        answer.add("ticket", ticket.deepCopy());
        return answer;
    }

    /** A ticket sent by mail: kept under /mails, the answer's message says to whom. */
    private JsonObject mail(long id, JsonObject body) {
        String to = body.has("mail") ? body.get("mail").getAsString() : "";
        if (find("/tickets", id) == null) return refusal("CODE_ERR_NOT_VALID");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refusal("CODE_ERR_MAIL_NOT_VALID");
        JsonObject sent = body.deepCopy();
        sent.addProperty("id_ticket", id);
        store("/mails", sent, 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Ticket sent to " + to);
        return answer;
    }

    /** An advance payment credits its client's account: kept with the credit before and after, and answered with the client. */
    private JsonObject advancePayment(JsonObject body) {
        JsonObject client = find("/clients", body.has("id_client") ? body.get("id_client").getAsLong() : 0);
        if (client == null) return refusal("CODE_ERR_NOT_VALID");
        float credit = client.has("credit_amount") ? client.get("credit_amount").getAsFloat() : 0;
        JsonObject payment = body.deepCopy();
        payment.addProperty("old_credit", credit);
        payment.addProperty("new_credit", credit + body.get("amount").getAsFloat());
        client.addProperty("credit_amount", amount(payment.get("new_credit").getAsFloat()));
        JsonObject answer = post("/advance_payments", payment);
        answer.add("client", client.deepCopy());
        return answer;
    }

    /** A client's fidelity offers: filter 0 selects those in progress, 1 those whose points reached the rule's input value. */
    private JsonObject fidelityOffers(JsonObject params) {
        return getWhere("/fidelity_history", params, "filter", (offer, filter) -> filter.equals("1")
                == (offer.get("ongoing_value").getAsInt() >= offer.getAsJsonObject("fidelity_rule").get("input_value").getAsInt()));
    }

    /** The clients holding the reference (a card's) among their references. */
    private JsonObject clientsByReference(JsonObject params) {
        return getWhere("/clients", params, "reference", (client, reference) -> client.has("references")
                && client.getAsJsonArray("references").asList().stream().anyMatch(card -> card.getAsJsonObject().get("reference").getAsString().equals(reference)));
    }

    /** The GET of the path, the parameter aside, keeping the elements that pass the test of its value. */
    private JsonObject getWhere(String path, JsonObject params, String param, BiPredicate<JsonObject, String> keep) {
        JsonObject others = params.deepCopy();
        String value = others.remove(param).getAsString();
        JsonObject answer = get(path, others);
        JsonArray kept = new JsonArray();
        for (JsonElement element : answer.getAsJsonArray("list")) if (keep.test(element.getAsJsonObject(), value)) kept.add(element);
        answer.add("list", kept);
        answer.addProperty("num_rows", kept.size());
        return answer;
    }

    /** Each new card becomes a client of its own, known by the card's reference alone, kept under /clients; the last is answered. */
    private JsonObject clientCards(JsonObject body) {
        JsonObject answer = new JsonObject();
        for (JsonElement card : body.getAsJsonArray("references")) {
            JsonObject client = JsonParser.parseString("{civility: 0, category: 1, supplier: 0, archive: 0, firstname: '', lastname: '', society: '', mail: '',"
                    + " mail_2: '', phone: '', phone_country: '', phone_2: '', phone_2_country: '', address: '', postal: '', city: '', birthday: '', description: '',"
                    + " account: '', account_supplier: '', credit_amount: '0', credit_fidelity_amount: '0', fidelity_points: '0', enable_marketing: 0,"
                    + " send_by_mail: 0, group: null, id_client_account: null, references: []}").getAsJsonObject();
            JsonObject reference = card.getAsJsonObject().deepCopy();
            reference.addProperty("id", nextId++);
            reference.addProperty("name", "default");
            reference.addProperty("archive", 0);
            client.getAsJsonArray("references").add(reference);
            JsonObject stored = store("/clients", client, 0);
            answer.add("id", stored.get("id"));
            answer.add("object", stored.deepCopy());
        }
        return answer;
    }

    /** An order gets its reference, W-501 for the first one held, and the link of its page; both are answered too. */
    private JsonObject order(String path, JsonObject body) {
        JsonObject answer = post(path, body);
        JsonObject order = find("/orders", answer.get("id").getAsLong());
        heldOrder(order);
        if (!order.has("reference") || order.get("reference").getAsString().isEmpty()) order.addProperty("reference", "W-" + (500 + list("/orders").size()));
        order.addProperty("link", address("orders/" + order.get("id").getAsLong()));
        answer.add("reference", order.get("reference"));
        answer.add("link", order.get("link"));
        answer.add("object", order.deepCopy());
        return answer;
    }

    /**
     * An order in the shape the back office serves it: its point of sale, client and level as held
     * under their ids, and credit_fidelity_amount, the fidelity credit it uses: what its fidelity
     * lines (product -6), and those among their options, take off (0 without one).
     */
    private void heldOrder(JsonObject order) {
        String[][] held = {{"point_of_sale", "/points_of_sale"}, {"client", "/clients"}, {"order_level", "/order_levels"}};
        for (String[] field : held) {
            JsonObject element = order.has(field[0]) && order.get(field[0]).isJsonObject() ? find(field[1], order.getAsJsonObject(field[0]).get("id").getAsLong()) : null;
            if (element != null) order.add(field[0], element.deepCopy());
        }
        float credit = 0;
        for (JsonElement line : order.has("details") ? order.getAsJsonArray("details") : new JsonArray()) {
            List<JsonElement> lines = new ArrayList<>(List.of(line));
            if (line.getAsJsonObject().has("details")) line.getAsJsonObject().getAsJsonArray("details").forEach(lines::add);
            for (JsonElement fidelity : lines) {
                if (fidelity.getAsJsonObject().get("id_product").getAsLong() == -6) credit -= fidelity.getAsJsonObject().get("total_ttc").getAsFloat();
            }
        }
        order.addProperty("credit_fidelity_amount", amount(credit));
    }

    /** The tickets served, each with the address of its document. */
    private JsonObject documents(JsonObject answer) {
        List<JsonElement> tickets = new ArrayList<>();
        if (answer.has("list")) answer.getAsJsonArray("list").forEach(tickets::add);
        if (answer.has("object")) tickets.add(answer.get("object"));
        for (JsonElement ticket : tickets) ticket.getAsJsonObject().addProperty("url", address("tickets/" + ticket.getAsJsonObject().get("id").getAsLong()));
        return answer;
    }

    /** A sign-in token of the key's account, kept under /tokens: the redirection opens its page. */
    private JsonObject token(String key) {
        JsonObject account = account("user_key", key);
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("mail", account != null ? account.get("mail").getAsString() : key);
        store("/tokens", token, 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("redirection", address("sign-in?token=" + token.get("token").getAsString()));
        return answer;
    }

    /** The address of a page of the stand-in. */
    private String address(String page) {
        return "http://127.0.0.1:" + getPort() + "/pages/" + page;
    }

    /** A plain page: an order's or a ticket's reference, lines and total, or the sign-in page of a token's account. */
    private void page(HttpExchange exchange, String path, JsonObject params) throws IOException {
        Matcher document = Pattern.compile("/pages/(orders|tickets)/(\\d+)").matcher(path);
        StringBuilder page = new StringBuilder();
        JsonObject element = document.matches() ? find("/" + document.group(1), Long.parseLong(document.group(2))) : null;
        if (element != null) {
            boolean order = document.group(1).equals("orders");
            page.append(element.get(order ? "reference" : "r_ticket").getAsString()).append('\n');
            for (JsonElement line : element.has("details") ? element.getAsJsonArray("details") : new JsonArray()) {
                JsonObject detail = line.getAsJsonObject();
                page.append(detail.get("quantity").getAsString()).append(" x ").append(detail.get("name").getAsString()).append("  ").append(detail.get("total_ttc").getAsString()).append('\n');
            }
            page.append("Total ").append(element.get(order ? "total" : "total_ttc").getAsString()).append('\n');
        }
        for (JsonElement token : path.equals("/pages/sign-in") ? list("/tokens") : new JsonArray()) {
            if (token.getAsJsonObject().get("token").getAsString().equals(params.has("token") ? params.get("token").getAsString() : "")) {
                page.append("Back office: signed in as ").append(token.getAsJsonObject().get("mail").getAsString()).append('\n');
            }
        }
        send(exchange, page.length() == 0 ? 404 : 200, "text/plain", page.length() == 0 ? "Not found" : page.toString());
    }

    /**
     * A client's account, debit less credit: at a date, the opening credit (credit_amount less the
     * advance payments it holds) and the movements up to that date; over a period, the movements
     * within it. Of every client, the list of those with an account and its total; of one client,
     * the client and his movements; the request's parameters come back with the client's id
     * (0: every client), which the templates read. A POST keeps a settlement, dated.
     */
    private JsonObject clientAccounts(String method, String path, JsonObject args) {
        if (!method.equals("GET")) {
            JsonObject settlement = args.deepCopy();
            settlement.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return post(path, settlement);
        }
        boolean balance = path.startsWith("/account_balance");
        Matcher withId = ID_PATH.matcher(path);
        long id = withId.matches() ? Long.parseLong(withId.group(2)) : 0;
        args.addProperty("id_client", id);
        String from = balance ? "" : args.get("from_date").getAsString();
        String to = args.get(balance ? "reference_date" : "to_date").getAsString();
        JsonObject answer = new JsonObject();
        JsonArray clients = new JsonArray(), orders = new JsonArray();
        float total = 0, credit = 0;
        for (JsonElement element : list("/clients")) {
            JsonObject client = element.getAsJsonObject();
            if (id > 0 && client.get("id").getAsLong() != id) continue;
            float value = balance && client.has("credit_amount") ? -client.get("credit_amount").getAsFloat() : 0;
            boolean moved = false;
            for (String collection : new String[]{"/advance_payments", "/account_balance"}) {
                for (JsonElement kept : list(collection)) {
                    JsonObject movement = kept.getAsJsonObject();
                    if (movement.get("id_client").getAsLong() != client.get("id").getAsLong()) continue;
                    float amount = movement.get("amount").getAsFloat();
                    String day = movement.get("date").getAsString().substring(0, 10);
                    // credit_amount holds the advance payments: at a date, those after it are taken out
                    if (balance && collection.equals("/advance_payments")) value += amount;
                    if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
                    value -= amount;
                    credit += amount;
                    moved = true;
                    JsonObject order = new JsonObject();
                    order.addProperty("date_text", movement.get("date").getAsString());
                    order.addProperty("n_document", movement.get("id").getAsString());
                    order.addProperty("total", amount);
                    order.addProperty("total_ttc", amount);
                    orders.add(order);
                }
            }
            String name = (client.get("firstname").getAsString() + " " + client.get("lastname").getAsString() + " " + client.get("society").getAsString()).trim();
            if (id > 0) answer.add("client", client.deepCopy());
            if (id > 0) answer.getAsJsonObject("client").addProperty("fullname", name);
            if (value == 0 && !moved) continue;
            JsonObject account = new JsonObject();
            account.add("id_client", client.get("id"));
            account.addProperty("client", name);
            account.addProperty("address", (client.get("address").getAsString() + " " + client.get("postal").getAsString() + " " + client.get("city").getAsString()).trim());
            account.addProperty("value", amount(value));
            clients.add(account);
            total += value;
        }
        if (id > 0 && !answer.has("client")) return refusal("CODE_ERR_NOT_VALID");
        answer.add("list", clients);
        answer.addProperty("value", amount(total));
        if (balance) answer.addProperty("reference_date", to);
        // the client's movements are his advance payments and settlements; the stand-in keeps no invoice on credit
        answer.add("orders", orders);
        answer.addProperty("orders_debit", 0);
        answer.addProperty("orders_credit", credit);
        for (String documents : new String[]{"invoices", "partial_invoices"}) {
            answer.add(documents, new JsonArray());
            answer.addProperty(documents + "_debit", 0);
            answer.addProperty(documents + "_credit", 0);
        }
        return answer;
    }

    /** Each product of the note's lines that the point of sale keeps in stock: its stock (the list's, plus the inputs) before and after the note. */
    private JsonObject stockCheck(String path, JsonObject body) {
        Map<Long, JsonObject> lines = new LinkedHashMap<>();
        for (JsonElement element : body.getAsJsonObject("note").getAsJsonArray("details")) {
            JsonObject detail = element.getAsJsonObject();
            long product = detail.get("id_product").getAsLong();
            for (JsonElement stock : list(path)) {
                if (lines.containsKey(product) || stock.getAsJsonObject().get("id_product").getAsLong() != product) continue;
                float before = stock.getAsJsonObject().get("stock").getAsFloat();
                for (JsonElement input : list("/stocks/list")) {
                    if (input.getAsJsonObject().get("id_product").getAsLong() == product) before += input.getAsJsonObject().get("quantity_decimal").getAsFloat();
                }
                JsonObject line = new JsonObject();
                line.addProperty("id_product", product);
                line.add("n_product", stock.getAsJsonObject().get("n_product"));
                line.addProperty("old_stock", before);
                line.addProperty("stock", before);
                lines.put(product, line);
            }
            if (lines.containsKey(product)) lines.get(product).addProperty("stock", lines.get(product).get("stock").getAsFloat() - detail.get("quantity_decimal").getAsFloat());
        }
        JsonObject answer = emptyList();
        for (JsonObject line : lines.values()) answer.getAsJsonArray("list").add(line);
        return answer;
    }

    /**
     * The tickets sent whose date is within from_date..to_date: their count, totals and average,
     * by sale method and by tax; or their payments by mean, each with the number of tickets it
     * paid, the cash means (cash, change and the account's money means) apart and then together.
     */
    private JsonObject statistics(String path, JsonObject params) {
        Map<String, float[]> saleMethods = new LinkedHashMap<>(), taxes = new LinkedHashMap<>(), cash = new LinkedHashMap<>(),
                payments = new LinkedHashMap<>(), credits = new LinkedHashMap<>(), totals = new LinkedHashMap<>();
        List<Long> money = new ArrayList<>(List.of(-9L, -10L, -46L, -55L));
        for (JsonElement mean : list("/payment_means")) {
            if (mean.getAsJsonObject().has("money") && mean.getAsJsonObject().get("money").getAsInt() == 1) money.add(mean.getAsJsonObject().get("id").getAsLong());
        }
        for (JsonElement element : list("/tickets")) {
            JsonObject ticket = element.getAsJsonObject();
            String day = ticket.get("date").getAsString().substring(0, 10);
            if (day.compareTo(params.get("from_date").getAsString()) < 0 || day.compareTo(params.get("to_date").getAsString()) > 0) continue;
            add(totals, "tickets", 1, ticket.get("total_ttc").getAsFloat(), ticket.get("total_ht").getAsFloat(), ticket.get("n_people").getAsFloat());
            add(saleMethods, ticket.getAsJsonObject("sale_method").get("name").getAsString(), 1, ticket.get("total_ttc").getAsFloat());
            for (JsonElement tax : ticket.getAsJsonArray("taxes")) {
                JsonObject line = tax.getAsJsonObject();
                add(taxes, line.getAsJsonObject("tax").get("name").getAsString(), 1, line.get("total_tva").getAsFloat(), line.get("total_ht").getAsFloat(), line.get("total_ttc").getAsFloat());
            }
            Set<String> paid = new HashSet<>();
            for (JsonElement kept : ticket.getAsJsonArray("payments")) {
                JsonObject payment = kept.getAsJsonObject();
                long mean = payment.get("id_payment_mean").getAsLong();
                float sum = payment.get("sum").getAsFloat();
                Map<String, float[]> means = money.contains(mean) ? cash : mean == -15 || mean == -30 ? credits : payments;
                add(means, payment.get("payment_mean").getAsString(), paid.add(payment.get("payment_mean").getAsString()) ? 1 : 0, sum);
                if (means == cash) add(totals, "cash", paid.add("cash") ? 1 : 0, sum);
                add(totals, "payments", 0, sum);
            }
        }
        JsonObject answer = new JsonObject();
        float[] tickets = totals.getOrDefault("tickets", new float[4]);
        if (path.startsWith("/general")) {
            answer.addProperty("n_tickets", (int) tickets[0]);
            answer.addProperty("total_ttc", amount(tickets[1]));
            answer.addProperty("total_ht", amount(tickets[2]));
            answer.addProperty("average", amount(tickets[0] > 0 ? tickets[1] / tickets[0] : 0));
            answer.addProperty("n_people", (int) tickets[3]);
            answer.addProperty("n_people_average", amount(tickets[3] > 0 ? tickets[1] / tickets[3] : 0));
            answer.add("sale_methods", lines(saleMethods, "quantity", "total_ttc"));
            answer.add("taxes", lines(taxes, "quantity", "total_tax", "total_ht", "total_ttc"));
            for (JsonElement tax : answer.getAsJsonArray("taxes")) tax.getAsJsonObject().add("tax_name", tax.getAsJsonObject().get("name"));
        } else {
            float[] inCash = totals.getOrDefault("cash", new float[2]);
            JsonObject cashLine = new JsonObject();
            cashLine.addProperty("quantity", (int) inCash[0]);
            cashLine.addProperty("total", amount(inCash[1]));
            cashLine.add("subs", lines(cash, "quantity", "total"));
            answer.add("cash", cashLine);
            answer.add("payments", lines(payments, "quantity", "total"));
            answer.add("credit_payments", lines(credits, "quantity", "total"));
            answer.addProperty("total", amount(totals.getOrDefault("payments", new float[2])[1]));
        }
        return answer;
    }

    private static void add(Map<String, float[]> totals, String key, float... values) {
        float[] sums = totals.computeIfAbsent(key, k -> new float[values.length]);
        for (int i = 0; i < values.length; i++) sums[i] += values[i];
    }

    /** One {name, first field (a count), then amounts} per key. */
    private static JsonArray lines(Map<String, float[]> totals, String... fields) {
        JsonArray lines = new JsonArray();
        for (Map.Entry<String, float[]> entry : totals.entrySet()) {
            JsonObject line = new JsonObject();
            line.addProperty("name", entry.getKey());
            line.addProperty(fields[0], (int) entry.getValue()[0]);
            for (int i = 1; i < fields.length; i++) line.addProperty(fields[i], amount(entry.getValue()[i]));
            lines.add(line);
        }
        return lines;
    }

    private static String amount(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** Adds the element to the path's list under the id given (else its own, else a new one), replacing the one of that id. */
    private JsonObject store(String collection, JsonObject element, long id) {
        if (id <= 0) id = element.has("id") && element.get("id").getAsLong() > 0 && find(collection, element.get("id").getAsLong()) != null
                ? element.get("id").getAsLong() : nextId++;
        JsonObject old = find(collection, id);
        JsonArray list = answers.computeIfAbsent(collection, p -> emptyList()).getAsJsonArray("list");
        if (old != null) {
            for (Map.Entry<String, JsonElement> entry : element.entrySet()) old.add(entry.getKey(), entry.getValue());
            element = old;
        } else {
            list.add(element);
        }
        element.addProperty("id", id);
        complete(collection, element);
        return element;
    }

    /** The fields the server adds to an element posted at these paths, as its own elements carry them. */
    private void complete(String collection, JsonObject element) {
        if (collection.equals("/user_logs") && !element.has("profile")) {
            // an operator works under the profile posted, else the account's default one
            for (JsonElement profile : list("/profiles")) {
                long id = element.has("id_profile") ? element.get("id_profile").getAsLong() : 0;
                if (id > 0 ? profile.getAsJsonObject().get("id").getAsLong() == id : profile.getAsJsonObject().get("is_default").getAsInt() == 1) element.add("profile", profile);
            }
        } else if (collection.equals("/attributes")) {
            for (String flag : new String[]{"is_numeric", "is_average", "archive"}) if (!element.has(flag)) element.addProperty(flag, 0);
            if (!element.has("sale_methods")) element.add("sale_methods", new JsonArray());
        } else if (collection.equals("/product_categories")) {
            // details naming no product are the category's own values (type 1): each becomes a product
            JsonArray details = element.has("details") ? element.getAsJsonArray("details") : new JsonArray();
            boolean ofProducts = false;
            for (JsonElement detail : details) ofProducts |= detail.getAsJsonObject().has("product");
            if (!element.has("type")) element.addProperty("type", ofProducts ? 0 : 1);
            if (element.has("compulsory")) element.addProperty("compulsory", element.get("compulsory").getAsString().matches("1|true") ? 1 : 0);
            element.add("details", new JsonArray());
            for (JsonElement posted : details) {
                JsonObject detail = posted.getAsJsonObject();
                if (!detail.has("product")) {
                    JsonObject product = JsonParser.parseString("{rubric: {id: 0}, product_type: 0, free_price: 0, archive: 0, blocked: 0, expiration: 0, account_id: 0,"
                            + " minimum_stock: 0, optional_selection: 0, prestation_quantity: 0, prestation_display: 0, unit_measure: 0, unit_measure_value: null,"
                            + " id_kitchen_level: 0, external_id: '', kitchen_suffix: '', points: null, fidelity_points: null, categories: [], prices: []}").getAsJsonObject();
                    for (String name : new String[]{"name", "short_name", "order_name"}) product.add(name, detail.get("name"));
                    if (element.has("id_kitchen_level")) product.add("id_kitchen_level", element.get("id_kitchen_level"));
                    detail = new JsonObject();
                    detail.add("product", store("/products", product, 0).deepCopy());
                    detail.add("price", posted.getAsJsonObject().get("price"));
                }
                element.getAsJsonArray("details").add(detail);
            }
        }
    }

    private JsonObject find(String collection, long id) {
        JsonObject answer = answers.get(collection);
        if (answer == null || !answer.has("list")) return null;
        for (JsonElement element : answer.getAsJsonArray("list")) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.get("id").getAsLong() == id) return object;
        }
        return null;
    }

    private static boolean matches(JsonElement element, JsonObject params) {
        if (!element.isJsonObject()) return true;
        for (Map.Entry<String, JsonElement> param : params.entrySet()) {
            JsonElement value = element.getAsJsonObject().get(param.getKey());
            if (value != null && value.isJsonPrimitive() && !value.getAsString().equals(param.getValue().getAsString())) return false;
        }
        return true;
    }

    private JsonObject login(JsonObject credentials) {
        JsonObject account = account("mail", credentials.has("mail") ? credentials.get("mail").getAsString() : "");
        if (account == null || !account.get("password").equals(credentials.get("password"))) return refusal("CODE_ERR_NOT_VALID");
        JsonObject answer = new JsonObject();
        answer.add("user_key", account.get("user_key"));
        return answer;
    }

    private JsonObject account(String field, String value) {
        for (JsonElement account : accounts) {
            if (account.getAsJsonObject().get(field).getAsString().equals(value)) return account.getAsJsonObject();
        }
        return null;
    }

    /** A multipart upload: kept as its name, type and size; the answer gives the URL it would be served at. */
    private JsonObject upload(HttpExchange exchange, String body) {
        Matcher name = FILE_NAME.matcher(body);
        JsonObject file = new JsonObject();
        file.addProperty("name", name.find() ? name.group(1) : "file");
        file.addProperty("size", body.length());
        store(exchange.getRequestURI().getPath(), file, 0);
        String url = "http://127.0.0.1:" + getPort() + "/files/" + file.get("name").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url);
        JsonArray files = new JsonArray();
        files.add(file.get("name"));
        files.add(url);
        answer.add("files", files);
        return answer;
    }

    private static JsonObject params(String query) {
        JsonObject params = new JsonObject();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.addProperty(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JsonObject emptyList() {
        JsonObject answer = new JsonObject();
        answer.add("list", new JsonArray());
        return answer;
    }

    private static JsonObject refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JsonObject catalogue = args.length > 1 ? catalogue(args[1]) : new JsonObject();
        BackendServer backend = new BackendServer(port, catalogue);
        System.out.println("Back-office stand-in on http://127.0.0.1:" + backend.getPort());
    }
}
