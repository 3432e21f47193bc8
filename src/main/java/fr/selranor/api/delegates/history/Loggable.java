package fr.selranor.api.delegates.history;

/**
 * Requests and results written to the exchange history.
 */
public interface Loggable {

    /**
     * @return one readable line of the history
     */
    String format();
}
