/*
 * Two-valued answer whose constants carry the integer codes 0 and 1.
 */
package fr.selranor.api.signal;

public enum ClientState {
    NO(0),
    YES(1);

    private final int value;

    ClientState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
