/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: an amount in a currency.
 */
package eu.elnerex.mapi.core.payment;

import java.math.BigDecimal;
import java.util.Currency;

public class Money {
    private static final Currency EURO = Currency.getInstance("EUR");
    private final BigDecimal amount;
    private final Currency currency;

    public Money(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public static Money EUR(BigDecimal amount) {
        return new Money(amount, EURO);
    }

    public static Money EUR(long amount) {
        return EUR(BigDecimal.valueOf(amount));
    }

    @Override
    public String toString() {
        return amount + " " + currency;
    }
}
