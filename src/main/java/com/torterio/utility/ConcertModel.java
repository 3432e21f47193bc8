package com.torterio.utility;

/**
 * Terminal models spoken to with the Concert protocol; they differ in how a frame is delimited on
 * the socket (see ECRInputStream and ECROutputStreamNIO). The name is what the settings store.
 */
public enum ConcertModel {
    INGENICO("Ingenico"),
    SOLRALIO("Solralio"),
    VIVAWALLET("VivaWallet");

    private final String name;

    ConcertModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The model stored under this name (case ignored), or null for a name no model has.
     */
    public static ConcertModel fromString(String name) {
        for (ConcertModel model : values()) {
            if (model.name.equalsIgnoreCase(name)) {
                return model;
            }
        }
        return null;
    }
}
