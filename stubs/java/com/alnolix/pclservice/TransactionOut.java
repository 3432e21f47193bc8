// Stand-in for the PCL service's transaction answer (com.alnolix.pclservice), not served.
package com.alnolix.pclservice;

public class TransactionOut {
    String amount;
    String currencyCode;
    String c3Error;
    String terminalNumber;
    String userData;
    String ffu = "";

    public String getAmount() { return amount; }

    public String getCurrencyCode() { return currencyCode; }

    public String getC3Error() { return c3Error; }

    public String getTerminalNumber() { return terminalNumber; }

    public String getUserData() { return userData; }

    public String getFFU() { return ffu; }

    public int getLength() { return amount == null ? 0 : amount.length(); }
}
