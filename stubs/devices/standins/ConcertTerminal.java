/*
 * Stand-in for a card payment terminal reached over TCP/IP with the Concert protocol (a device),
 * for tests: a loopback server that reads one request frame per connection (fields of a two-letter
 * tag, a three-digit length and the value) in the framing of the configured model and answers it.
 * Ingenico: the bare frame, answered and then the connection closed. Solralio: frames preceded by
 * a two-byte big-endian length counting itself. VivaWallet: frames preceded by their total length
 * in hexadecimal.
 *
 * The answer is set by the test, as the cardholder's card would decide: ACCEPT answers status 10
 * with the requested amount and currency, a new transaction number and a card receipt; REFUSE
 * answers status 01; NONE reads the request and closes without a word.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConcertTerminal implements Closeable {

    public enum Answer { ACCEPT, REFUSE, NONE }

    private final ServerSocket server;
    private final String model;
    private int nextTransaction = 1;
    public volatile Answer answer = Answer.ACCEPT;
    /** The fields of every request received, in order. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    /** Listens on a free port of 127.0.0.1 for a terminal of this model (Ingenico, Solralio, VivaWallet). */
    public ConcertTerminal(String model) throws IOException {
        this.model = model;
        this.server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "Concert terminal stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String request = read(socket);
                Map<String, String> fields = fields(request);
                received.add(fields);
                if (answer != Answer.NONE) {
                    write(socket.getOutputStream(), answer(fields));
                }
            } catch (IOException | RuntimeException e) {
                // a closed server ends the loop; a bad request closes its connection
            }
        }
    }

    private String answer(Map<String, String> request) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("CZ", request.get("CZ"));
        answer.put("CA", request.get("CA"));
        answer.put("CB", request.get("CB"));
        answer.put("CE", request.get("CE"));
        answer.put("CD", request.get("CD"));
        if (this.answer == Answer.ACCEPT) {
            answer.put("AE", "10");
            String number = String.format(Locale.ROOT, "%06d", nextTransaction++);
            answer.put("AA", number);
            answer.put("AC", ("1".equals(request.get("CD")) ? "CREDIT" : "DEBIT") + " " + request.get("CB") + " " + request.get("CE") + " No " + number);
        } else {
            answer.put("AE", "01");
            answer.put("AF", "05");
        }
        StringBuilder frame = new StringBuilder();
        for (Map.Entry<String, String> field : answer.entrySet()) {
            if (field.getValue() != null) {
                frame.append(field.getKey()).append(String.format(Locale.ROOT, "%03d", field.getValue().length())).append(field.getValue());
            }
        }
        return frame.toString();
    }

    private String read(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        if (model.equalsIgnoreCase("Solralio")) {
            DataInputStream data = new DataInputStream(in);
            byte[] payload = new byte[data.readUnsignedShort() - 2];
            data.readFully(payload);
            return new String(payload, StandardCharsets.UTF_8);
        }
        // the whole frame comes in one write: read until the line is quiet
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        socket.setSoTimeout(300);
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                frame.write(buffer, 0, n);
            }
        } catch (SocketTimeoutException quiet) {
            // end of the request
        }
        String request = frame.toString(StandardCharsets.UTF_8.name());
        if (model.equalsIgnoreCase("VivaWallet")) {
            // the hexadecimal length has two digits, three past 0xFD characters; the frame starts with CZ
            return request.startsWith("CZ", 2) ? request.substring(2) : request.substring(3);
        }
        return request;
    }

    private void write(OutputStream out, String frame) throws IOException {
        byte[] payload = frame.getBytes(StandardCharsets.UTF_8);
        if (model.equalsIgnoreCase("Solralio")) {
            out.write(new byte[]{(byte) ((payload.length + 2) >> 8), (byte) (payload.length + 2)});
        } else if (model.equalsIgnoreCase("VivaWallet")) {
            out.write(String.format(Locale.ROOT, "%02X", payload.length + 2).getBytes(StandardCharsets.US_ASCII));
        }
        out.write(payload);
        out.flush();
    }

    private static Map<String, String> fields(String frame) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < frame.length(); ) {
            int length = Integer.parseInt(frame.substring(i + 2, i + 5));
            fields.put(frame.substring(i, i + 2), frame.substring(i + 5, i + 5 + length));
            i += 5 + length;
        }
        return fields;
    }
}
