/*
 * Immutable name and value pair; the value is an untyped Object that readers must cast to the type
 * they expect.
 */
package fr.selranor.api.signal;

/**
 * A parameter of a signal, by name.
 */
public class SignalParam {

    private final String name;
    private final Object value;

    public SignalParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
