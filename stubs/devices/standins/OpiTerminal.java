/*
 * Stand-in for an OPI payment terminal (a device), for tests: a loopback server that speaks the
 * OPI channels the workstation's FlowManager uses. Channel 0: it listens on its own port for
 * card service and service requests and answers each on that connection. Channel 1: during a card
 * payment it connects to the workstation's listening port and sends its device requests (cashier
 * display, customer receipt to the printer, merchant receipt to the journal printer), waiting for
 * each device response. Messages are framed by a 4-byte big-endian length.
 *
 * Payments of a positive amount are approved with a new reference number; refunds and reversals
 * are approved for a positive amount; RepeatLastMessage answers the last transaction again;
 * TicketReprint prints the last customer receipt again. Service requests are answered with
 * Success and the terminal status Idle/Ok.
 */
package standins;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpiTerminal implements Closeable {
    private static final String NS = "http://www.nrf-arts.org/IXRetail/namespace";

    private final ServerSocket server;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final String workstationHost;
    private final int workstationPort;
    private int nextRequestId = 1;
    private int nextReference = 1;
    private String lastResponse;
    private List<String> lastReceipt = new ArrayList<>();
    /** Every request received on channel 0 and every device response, in order. */
    public final List<String> received = new ArrayList<>();

    /** Listens on a free port of 127.0.0.1; device requests go to workstationHost:workstationPort. */
    public OpiTerminal(String workstationHost, int workstationPort) throws IOException {
        this.server = new ServerSocket(0);
        this.workstationHost = workstationHost;
        this.workstationPort = workstationPort;
        start(server);
    }

    /** Also takes requests on this port (the workstation sends service requests to a second one). */
    public void alsoListenOn(int port) throws IOException {
        start(new ServerSocket(port));
    }

    private void start(ServerSocket socket) {
        servers.add(socket);
        Thread thread = new Thread(() -> serve(socket), "OPI terminal stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket socket : servers)
            socket.close();
    }

    private void serve(ServerSocket server) {
        try {
            while (true) {
                try (Socket channel0 = server.accept()) {
                    DataInputStream in = new DataInputStream(channel0.getInputStream());
                    DataOutputStream out = new DataOutputStream(channel0.getOutputStream());
                    while (true) {
                        String request = read(in);
                        if (request == null)
                            break;
                        write(out, answer(request));
                    }
                } catch (Exception e) {
                    if (server.isClosed())
                        return;
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized String answer(String request) throws Exception {
        received.add(request);
        Element root = parse(request);
        String kind = root.getTagName();
        String workstation = root.getAttribute("WorkstationID");
        String requestId = root.getAttribute("RequestID");
        String type = root.getAttribute("RequestType");
        if (!kind.equals("CardServiceRequest")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServiceResponse WorkstationID=\"" + esc(workstation)
                    + "\" RequestID=\"" + esc(requestId) + "\" RequestType=\"" + esc(type)
                    + "\" OverallResult=\"Success\" xmlns=\"" + NS + "\"><Terminal><TerminalStatus>Idle</TerminalStatus>"
                    + "<TerminalSubStatus>Ok</TerminalSubStatus></Terminal></ServiceResponse>";
        }
        if (type.equals("RepeatLastMessage") && lastResponse != null)
            return lastResponse;
        Element total = first(root, "TotalAmount");
        BigDecimal amount = total == null ? BigDecimal.ZERO : new BigDecimal(total.getTextContent().trim());
        String currency = total == null ? "" : total.getAttribute("Currency");
        boolean money = type.equals("CardPayment") || type.equals("PaymentRefund") || type.equals("PaymentReversal");
        String result = "Success";
        String reference = "";
        if (money && amount.signum() <= 0) {
            result = "Failure";
        } else if (money) {
            reference = String.format("%06d", nextReference++);
            String shown = amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + currency;
            try (Socket channel1 = new Socket(workstationHost, workstationPort)) {
                device(channel1, workstation, "CashierDisplay", List.of(type, shown));
                lastReceipt = receipt("CLIENT", type, shown, reference);
                device(channel1, workstation, "Printer", lastReceipt);
                device(channel1, workstation, "JournalPrinter", receipt("COMMERCANT", type, shown, reference));
            }
        } else if (type.equals("TicketReprint")) {
            try (Socket channel1 = new Socket(workstationHost, workstationPort)) {
                device(channel1, workstation, "Printer", lastReceipt);
            }
        }
        String response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CardServiceResponse WorkstationID=\"" + esc(workstation)
                + "\" RequestID=\"" + esc(requestId) + "\" RequestType=\"" + esc(type) + "\" OverallResult=\"" + result
                + "\" xmlns=\"" + NS + "\"><Terminal TerminalID=\"STANDIN1\"/><Tender><TotalAmount Currency=\""
                + esc(currency) + "\">" + amount.toPlainString() + "</TotalAmount><Authorisation TrxReferenceNumber=\""
                + reference + "\"/></Tender></CardServiceResponse>";
        if (money)
            lastResponse = response;
        return response;
    }

    private static List<String> receipt(String copy, String type, String shown, String reference) {
        return List.of("TICKET " + copy, type, "MONTANT " + shown, "REF " + reference);
    }

    /** Sends one device request on channel 1 and waits for its response. */
    private void device(Socket channel1, String workstation, String target, List<String> lines) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceRequest WorkstationID=\"")
                .append(esc(workstation)).append("\" RequestID=\"").append(nextRequestId++)
                .append("\" RequestType=\"Output\" xmlns=\"").append(NS).append("\"><Output OutDeviceTarget=\"")
                .append(target).append("\">");
        for (String line : lines)
            xml.append("<TextLine>").append(esc(line)).append("</TextLine>");
        xml.append("</Output></DeviceRequest>");
        write(new DataOutputStream(channel1.getOutputStream()), xml.toString());
        String response = read(new DataInputStream(channel1.getInputStream()));
        received.add(response);
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] data;
        try {
            data = new byte[in.readInt()];
        } catch (java.io.EOFException closed) {
            return null;
        }
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static void write(DataOutputStream out, String message) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static Element parse(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return document.getDocumentElement();
    }

    private static Element first(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
