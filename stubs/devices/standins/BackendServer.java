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
 * "id", the stored "object", the request's "args" and a "date". With accounts, a request whose key
 * is not one of theirs gets HTTP 401. POST /login takes {mail, password} and answers the user key.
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
import java.util.List;
import java.util.Map;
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
        String key = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        JsonObject answer;
        if (!path.equals("/login") && exchange.getRequestHeaders().containsKey("Authorization") && accounts.size() > 0 && account("user_key", key) == null) {
            answer = refusal();
            send(exchange, 401, answer);
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            answer = upload(exchange, body);
        } else {
            JsonObject args = method.equals("GET") ? params(query) : body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (path.equals("/login")) answer = login(args);
            else if (path.startsWith("/licences")) answer = refusal();
            else if (method.equals("GET")) answer = get(path, args);
            else if (method.equals("DELETE") || (args.has("action") && args.get("action").getAsString().equals("DELETE"))) answer = delete(path, args);
            else answer = post(path, args);
            answer.add("args", args);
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
        return answer;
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
        return element;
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
        if (account == null || !account.get("password").equals(credentials.get("password"))) return refusal();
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

    private static JsonObject refusal() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "CODE_ERR_NOT_VALID");
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
