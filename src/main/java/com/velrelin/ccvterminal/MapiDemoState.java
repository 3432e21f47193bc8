/*
 * Keeps demo settings for three OPI protocol variants, each in its own ProtocolState, and routes
 * every getter and setter through selectState, which maps a protocol string to one of those three
 * objects. "OPI-DE" and "OPI-CH" get their own state, and any other string, including "OPI-NL",
 * uses the NL state. The selected protocol string is stored separately and is not consulted by
 * selectState, so callers pass the protocol explicitly on every call.
 */
package com.velrelin.ccvterminal;

public class MapiDemoState {

    String selectedOpiProtocol = "OPI-DE";


    /**
     * Sets only the ports per protocol; all other fields take the ProtocolState defaults. NL and
     * CH get the same port numbers but separate objects, so changing one leaves the other
     * untouched.
     */
    public MapiDemoState() {
        opiNl = new ProtocolState();
        opiNl.port = "4100";
        opiNl.compatibilityPort = "4102";
        opiDe = new ProtocolState();
        opiDe.port = "30002";
        opiDe.compatibilityPort = "30007";
        opiCh = new ProtocolState();
        opiCh.port = "4100";
        opiCh.compatibilityPort = "4102";
    }

    public String getTransactionId(String protocol) {
        return selectState(protocol).transactionId;
    }

    public void setTransactionId(String protocol, String transactionId) {
        selectState(protocol).transactionId = transactionId;
    }

    public String getReceiptNumber(String protocol) {
        return selectState(protocol).receiptNumber;
    }

    public void setReceiptNumber(String protocol, String receiptNumber) {
        selectState(protocol).receiptNumber = receiptNumber;
    }

    public String getAmount(String protocol) {
        return selectState(protocol).amount;
    }

    public void setAmount(String protocol, String amount) {
        selectState(protocol).amount = amount;
    }

    public String getHostname(String protocol) {
        return selectState(protocol).hostname;
    }

    public void setHostname(String protocol, String hostname) {
        selectState(protocol).hostname = hostname;
    }

    public String getUnAttendedHostname(String protocol) {
        return selectState(protocol).unAttendedHostname;
    }

    public void setUnAttendedHostname(String protocol, String hostname) {
        selectState(protocol).unAttendedHostname = hostname;
    }

    public String getUnAttendedAmount(String protocol) {
        return selectState(protocol).unAttendedAmount;
    }

    public void setUnAttendedAmount(String protocol, String amount) {
        selectState(protocol).unAttendedAmount = amount;
    }

    public String getUnAttendedMinimumAmount(String protocol) {
        return selectState(protocol).unAttendedMinimumAmount;
    }

    public void setUnAttendedMinimumAmount(String protocol, String amount) {
        selectState(protocol).unAttendedMinimumAmount = amount;
    }

    public String getUnAttendedTotalAmount(String protocol) {
        return selectState(protocol).unAttendedTotalAmount;
    }

    public void setUnAttendedTotalAmount(String protocol, String amount) {
        selectState(protocol).unAttendedTotalAmount = amount;
    }

    public String getTerminalMode(String protocol) {
        return selectState(protocol).terminalMode;
    }

    public void setTerminalMode(String protocol, String amount) {
        selectState(protocol).terminalMode = amount;
    }

    public void setDeliveryBoxResult(String protocol, String result) {
        selectState(protocol).deliveryBoxResult = result;
    }

    public String getDeliveryBoxResult(String protocol) {
        return selectState(protocol).deliveryBoxResult;
    }

    public String getPort(String protocol) {
        return selectState(protocol).port;
    }

    public void setPort(String protocol, String port) {
        selectState(protocol).port = port;
    }

    public String getCompatibilityPort(String protocol) {
        return selectState(protocol).compatibilityPort;
    }

    public void setCompatibilityPort(String protocol, String port) {
        selectState(protocol).compatibilityPort = port;
    }

    /**
     * A null stored value reads as true, matching the field's default, so callers always get a
     * primitive answer.
     */
    public boolean isSingleSocket(String protocol) {
        Boolean singleSocket = selectState(protocol).singleSocket;
        return singleSocket != null ? singleSocket : true;
    }

    public void setSingleSocket(String protocol, boolean singleSocket) {
        selectState(protocol).singleSocket = singleSocket;
    }

    public void setCurrency(String protocol, String currency) {
        selectState(protocol).currency = currency;
    }

    public String getCurrency(String protocol) {
        return selectState(protocol).currency;
    }

    /**
     * Getter and setter share a name and differ only by parameter; neither changes which state
     * selectState returns.
     */
    public String selectedOpiProtocol() {
        return selectedOpiProtocol;
    }

    public void selectedOpiProtocol(String OpiProtocol) {
        this.selectedOpiProtocol = OpiProtocol;
    }


    public void setPreviousPaymentId(String protocol, String previousPaymentId) {
        selectState(protocol).previousPaymentId = previousPaymentId;
    }

    public String getPreviousPaymentId(String protocol) {
        return selectState(protocol).previousPaymentId;
    }

    public void setRestApi(String protocol, boolean restApi) {
        selectState(protocol).restApi = restApi;
    }

    /**
     * Returns the primitive field, which is false until setRestApi is called for that protocol.
     */
    public boolean getRestApi(String protocol) {
        return selectState(protocol).restApi;
    }

    /**
     * Inner, not static, class, so each instance belongs to one MapiDemoState. Amounts, ports and
     * hostnames are kept as strings, for example amount "9.99" and minimum "2.00", with no parsing
     * or checks here.
     */
    class ProtocolState {
        String port;
        String compatibilityPort;
        String transactionId;
        String receiptNumber;
        Boolean singleSocket = true;
        String amount = "9.99";
        String unAttendedAmount = "9.99";
        String unAttendedMinimumAmount = "2.00";
        String unAttendedTotalAmount = "50.00";
        String hostname = "127.0.0.1";
        String unAttendedHostname = "127.0.0.1";
        String currency = "EUR";
        String terminalMode = "Attended terminal";
        String deliveryBoxResult = "DeliveryBox Success";
        String previousPaymentId;
        boolean restApi = false;
    }

    final ProtocolState opiNl;
    final ProtocolState opiDe;
    final ProtocolState opiCh;

    /**
     * A null protocol throws NullPointerException from the string switch, while any unmatched
     * non-null string falls through to the NL state rather than failing.
     */
    public ProtocolState selectState(String protocol) {
        switch (protocol) {
            case "OPI-DE":
                return opiDe;

            case "OPI-CH":
                return opiCh;

            case "OPI-NL":
            default:
                return opiNl;
        }
    }
}
