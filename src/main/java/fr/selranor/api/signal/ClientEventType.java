package fr.selranor.api.signal;

/**
 * Events of the client the server is told about.
 */
public enum ClientEventType {
    DIALOG_SHOWN(0);

    private final int value;

    ClientEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
