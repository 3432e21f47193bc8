package com.evvador.datas.payment;

/**
 * The client account balance around one note (table account_client_history): before, and after
 * the note's amount.
 */
public class CreditHistory {
    private final long id;
    private final float oldCredit;
    private final float amount;

    public CreditHistory(long id, float oldCredit, float amount) {
        this.id = id;
        this.oldCredit = oldCredit;
        this.amount = amount;
    }

    public float getOldCredit() {
        return oldCredit;
    }

    public float getNewCredit() {
        return oldCredit + amount;
    }
}
