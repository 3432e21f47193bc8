package com.solvovex.utility.preference;

/**
 * Keys of the cash machine's settings in the JSON the app stores (coin_acceptor.json) and hands to
 * CoinAcceptor.
 */
public enum PreferenceFieldConstant {

    IPSERVERADDRESS("CA_IP"),
    PORTSERVERADDRESS("CA_PORT"),
    MODELCOINACCEPTOR("MODEL_COIN_ACCEPTOR"),
    CURRENCY("CURRENCY"),
    USERCONNECTED("USERNAME"),
    TERMINALNAME("TERMINAL_NAME"),
    LISTPIECETOBAN("PIECES_TO_BAN"),
    FORCEPAYMENT("FORCE_PAYMENT"),
    MAXCAPACITY("MAX_CAPACITY"),
    PRIORITY("PRIORITY");

    private final String key;

    PreferenceFieldConstant(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
