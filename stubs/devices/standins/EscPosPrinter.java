/*
 * Stand-in for a network receipt printer (a device), for tests: a loopback server on the raw
 * printing port that accepts the ESC/POS bytes the app sends, connection after connection, and
 * keeps them, so that a test can read back what a ticket prints. Text goes to a printer as plain
 * bytes between the command sequences, so the printed lines can be found in text().
 *
 * Start: new EscPosPrinter("127.0.0.1", 9100); the printer's address in the app's printer
 * settings is the host given here.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EscPosPrinter implements Closeable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public EscPosPrinter(String host, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread accept = new Thread(this::accept, "EscPosPrinter " + host);
        accept.setDaemon(true);
        accept.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                        received.notifyAll();
                    }
                }
            } catch (IOException e) {
                // the connection ended (or the printer was closed): wait for the next one
            }
        }
    }

    /** Everything received so far, as text. */
    public String text() {
        synchronized (received) {
            return new String(received.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Waits until the bytes received hold the given text, at most timeoutMs; returns text(). */
    public String awaitText(String expected, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (!text().contains(expected) && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return text();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
