/*
 * Holds one fidelity history line exactly as received, every field a string, so no date or number
 * is parsed or checked here. Instances are immutable and only read through the getters.
 */
package com.evvador.datas.clients;

/**
 * A line of a client's fidelity history (/fidelity_history): the points before and after a
 * ticket, and the article or rule that moved them.
 */
public class HistoryFidelity {
    private final String date;
    private final String ticketId;
    private final String rTicket;
    private final String quantity;
    private final String name;
    private final String oldValue;
    private final String newValue;
    private final String value;

    /**
     * The arguments are stored as given, nulls included; ticketId and rTicket are kept apart, and
     * any formatting of points or date falls to the caller.
     */
    public HistoryFidelity(String date, String ticketId, String rTicket, String quantity, String name, String oldValue, String newValue, String value) {
        this.date = date;
        this.ticketId = ticketId;
        this.rTicket = rTicket;
        this.quantity = quantity;
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getrTicket() {
        return rTicket;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getValue() {
        return value;
    }
}
