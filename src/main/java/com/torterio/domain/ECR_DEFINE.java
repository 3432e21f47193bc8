package com.torterio.domain;

/**
 * Concert protocol definitions. A frame is a list of fields, each a two-letter tag, its value's
 * length on three digits and the value ("CB0041250" is an amount of 1250 minor units).
 */
public final class ECR_DEFINE {

    /** Protocol version sent in CZ. */
    public static final String VERSION = "0300";
    /** Identifier of the cash register application sent in CJ. */
    public static final String CONCERT_ID = "000000000000";
    /** Till number sent in CA. */
    public static final String NUM_CAISSE = "01";

    /** CD: a debit (payment) or a credit (refund). */
    public static final String ACTION_DEBIT = "0";
    public static final String ACTION_CREDIT = "1";

    /** AE: the terminal's verdict; anything but accepted is a refused or abandoned transaction. */
    public static final String STATUS_ACCEPTED = "10";
    public static final String STATUS_REFUSED = "01";

    private ECR_DEFINE() {
    }

    public enum ECR_TAG {
        /** Protocol version. */
        CZ,
        /** Cash register application identifier. */
        CJ,
        /** Till number. */
        CA,
        /** Amount, in minor units of the currency. */
        CB,
        /** Application selection. */
        CC,
        /** Action: debit or credit. */
        CD,
        /** ISO 4217 numeric currency code. */
        CE,
        /** Private data. */
        CF,
        /** Merchant contract number. */
        CG,
        /** Reference number. */
        CH,
        /** Card read mode. */
        CI,
        /** Ticket management. */
        CK,
        /** Response delay. */
        BA,
        /** Authorisation type. */
        BB,
        /** Partial payment allowed. */
        BF,
        /** Phone number for the card receipt by SMS. */
        BH,
        /** Mail address for the card receipt by mail. */
        BI,
        /** Answer: transaction number given by the terminal. */
        AA,
        /** Answer: card receipt text. */
        AC,
        /** Answer: transaction status. */
        AE,
        /** Answer: the terminal's reason code. */
        AF
    }
}
