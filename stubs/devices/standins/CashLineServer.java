/*
 * Stand-in for the cash machines that com.solvovex.cashKeeper.ControllerCashKeeper drives (the
 * CashKeeper, and the Cashspeed through ManagerCashSpeed), which are devices: a loopback TCP
 * server taking their lines of text ("PAY cents", "CANCEL") with a cash inventory in cents. A
 * payment waits for the cash a customer inserts (insert), then answers "PAID insertedCents
 * changeCents" with the change taken out of the inventory; a payout answers at once.
 */
package standins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CashLineServer {

    /** Count of each denomination in cents, largest first. */
    private final TreeMap<Integer, Integer> inventory = new TreeMap<>((a, b) -> b - a);
    private final ServerSocket server;
    private final List<Integer> deposits = new ArrayList<>();
    private Socket payer;
    private int toPay;

    /**
     * @param address where to listen, port 0 for any free one
     * @param content count of each denomination at start
     */
    public CashLineServer(InetSocketAddress address, Map<BigDecimal, Integer> content) throws IOException {
        content.forEach((value, count) -> inventory.put(value.movePointRight(2).intValueExact(), count));
        server = new ServerSocket();
        server.bind(address);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public synchronized Map<BigDecimal, Integer> getInventory() {
        Map<BigDecimal, Integer> content = new TreeMap<>();
        inventory.forEach((value, count) -> content.put(BigDecimal.valueOf(value, 2), count));
        return content;
    }

    /** A customer inserts a note or a coin into the payment waiting. */
    public synchronized void insert(BigDecimal value) {
        if (payer == null) {
            throw new IllegalStateException("no payment waiting for cash");
        }
        int piece = value.movePointRight(2).intValueExact();
        inventory.merge(piece, 1, Integer::sum);
        deposits.add(piece);
        int inserted = deposits.stream().mapToInt(Integer::intValue).sum();
        if (inserted >= toPay) {
            int change = giveOut(inserted - toPay);
            if (change < 0) {
                giveBack();
            }
            answer(change < 0 ? "ERROR not enough change" : "PAID " + inserted + " " + change);
        }
    }

    private void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] words = line.trim().split(" ");
                synchronized (this) {
                    if (words[0].equals("PAY") && Integer.parseInt(words[1]) < 0) {
                        int given = giveOut(-Integer.parseInt(words[1]));
                        payer = client;
                        answer(given < 0 ? "ERROR not enough change" : "PAID 0 " + given);
                    } else if (words[0].equals("PAY")) {
                        payer = client;
                        toPay = Integer.parseInt(words[1]);
                        deposits.clear();
                    } else if (words[0].equals("CANCEL") && payer == client) {
                        giveBack();
                        answer("CANCELLED");
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** Takes this amount out of the inventory, largest first; -1, and nothing taken, when it can't. */
    private int giveOut(int amount) {
        TreeMap<Integer, Integer> left = new TreeMap<>(inventory);
        int rest = amount;
        for (Map.Entry<Integer, Integer> entry : left.entrySet()) {
            int count = Math.min(entry.getValue(), rest / entry.getKey());
            entry.setValue(entry.getValue() - count);
            rest -= count * entry.getKey();
        }
        if (rest != 0) {
            return -1;
        }
        inventory.putAll(left);
        return amount;
    }

    /** The cash inserted goes back to the customer. */
    private void giveBack() {
        deposits.forEach(piece -> inventory.merge(piece, -1, Integer::sum));
        deposits.clear();
    }

    private void answer(String line) {
        try {
            OutputStream out = payer.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            payer = null;
        }
    }
}
