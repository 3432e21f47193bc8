/*
 * Plain holder that Controller.sendRequest and exchange read; nothing is checked on set, so null
 * or empty values reach the request as given.
 */
package com.torterio;

import com.torterio.utility.ConcertModel;

/**
 * What one terminal transaction needs: where the terminal is, its model, the amount in minor units,
 * the currency, the direction and the receipt contacts.
 */
public class RequestParameters {

    /**
     * Address and port of the terminal, passed to ECRServiceIO.
     */
    private String ipAddress;
    private String port;
    /**
     * Chooses how ECROutputStreamNIO frames the request on the socket.
     */
    private ConcertModel modelTpe;
    /**
     * Minor units of the currency: 1250 is 12.50 in a two-digit currency.
     */
    private int amount;
    /**
     * Numeric ISO 4217 code as text, such as "978"; Controller parses it for the fraction digits
     * when the reply has no CE.
     */
    private String currency;
    /**
     * True sends a credit, false a debit.
     */
    private boolean refund;
    private String email;
    private String phoneNumber;
    private String privateData;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public ConcertModel getModelTpe() {
        return modelTpe;
    }

    public void setModelTpe(ConcertModel modelTpe) {
        this.modelTpe = modelTpe;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPrivateData() {
        return privateData;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }
}
