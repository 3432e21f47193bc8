/*
 * Holds one currency row filled by TppResolver: numeric and alphabetic codes, description, symbol,
 * number of amount decimals and floor limit. Each value has a plain getter and setter with no
 * checks.
 */
package com.welvimex.linklib;

public class CurrencyInfo {
    private String currencyCode;

    private String currencyAlphaCode;

    private String currencyDescribe;

    private String symbol;

    /**
     * Number of decimal places for amounts. TppResolver fills it with Integer.parseInt, so it
     * stays 0 when that column is absent.
     */
    private int amountNumberDecimal;

    /**
     * Filled the same way from the floorLimit column, and also left at 0 when that column is
     * missing.
     */
    private int floorLimit;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyAlphaCode() {
        return currencyAlphaCode;
    }

    public void setCurrencyAlphaCode(String currencyAlphaCode) {
        this.currencyAlphaCode = currencyAlphaCode;
    }

    public String getCurrencyDescribe() {
        return currencyDescribe;
    }

    public void setCurrencyDescribe(String currencyDescribe) {
        this.currencyDescribe = currencyDescribe;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getAmountNumberDecimal() {
        return amountNumberDecimal;
    }

    public void setAmountNumberDecimal(int amountNumberDecimal) {
        this.amountNumberDecimal = amountNumberDecimal;
    }

    public int getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(int floorLimit) {
        this.floorLimit = floorLimit;
    }

    @Override
    public String toString() {
        // Covers every field. The two code fields appear under the shorter labels Code and
        // AlphaCode.
        return "CurrencyInfo{" +
                "Code='" + currencyCode + '\'' +
                ", AlphaCode='" + currencyAlphaCode + '\'' +
                ", Describe='" + currencyDescribe + '\'' +
                ", symbol='" + symbol + '\'' +
                ", amountNumberDecimal=" + amountNumberDecimal +
                ", floorLimit=" + floorLimit +
                '}';
    }
}
