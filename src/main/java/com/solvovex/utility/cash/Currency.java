package com.solvovex.utility.cash;

/**
 * Currency of the cash a machine handles, known by its ISO 4217 code (the CURRENCY setting).
 */
public class Currency {

    private final String iso4217;

    public Currency(String iso4217) {
        this.iso4217 = iso4217;
    }

    public String getISO4217() {
        return iso4217;
    }

    /**
     * The symbol of the default locale, such as € for EUR; the code itself when it is not a known
     * currency.
     */
    public String getSymbol() {
        try {
            return java.util.Currency.getInstance(iso4217).getSymbol();
        } catch (RuntimeException e) {
            return iso4217 == null ? "" : iso4217;
        }
    }
}
