/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the description of the terminal to reach, with its builder;
 * called members only.
 */
package eu.elnerex.mapi.core.terminal;

import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;

import java.util.List;

public class ExternalTerminal {
    public enum TerminalType {
        UNATTENDED_OPI_NL
    }

    public enum SocketMode {
        DUAL_SOCKET
    }

    private String ipAddress;
    private int port;
    private int compatibilityPort;
    private PrinterStatusType printerStatus;
    private TerminalType terminalType;
    private SocketMode socketMode;
    private List<TerminalDisplayText> terminalDisplayTexts;
    private boolean requestTransactionInformation;
    private int shiftNumber;
    private boolean supportMifareCards;

    public static Builder builder() {
        return new Builder();
    }

    /** Sets the shift and returns this terminal. */
    public ExternalTerminal shiftNumber(int shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public ExternalTerminal supportMifareCards(boolean supportMifareCards) {
        this.supportMifareCards = supportMifareCards;
        return this;
    }

    public static class Builder {
        private final ExternalTerminal terminal = new ExternalTerminal();

        public Builder ipAddress(String ipAddress) {
            terminal.ipAddress = ipAddress;
            return this;
        }

        public Builder port(int port) {
            terminal.port = port;
            return this;
        }

        public Builder compatibilityPort(int port) {
            terminal.compatibilityPort = port;
            return this;
        }

        public Builder printerStatus(PrinterStatusType printerStatus) {
            terminal.printerStatus = printerStatus;
            return this;
        }

        public Builder terminalType(TerminalType terminalType) {
            terminal.terminalType = terminalType;
            return this;
        }

        public Builder socketMode(SocketMode socketMode) {
            terminal.socketMode = socketMode;
            return this;
        }

        public Builder terminalDisplayText(List<TerminalDisplayText> texts) {
            terminal.terminalDisplayTexts = texts;
            return this;
        }

        public Builder requestTransactionInformation(boolean request) {
            terminal.requestTransactionInformation = request;
            return this;
        }

        public ExternalTerminal build() {
            return terminal;
        }
    }
}
