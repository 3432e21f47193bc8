package fr.renvovex.core.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logger of the RenvoVex libraries. It writes through java.util.logging, which exists on
 * the desktop and on Android alike.
 */
public final class Log {

    private static final Logger LOGGER = Logger.getLogger("fr.renvovex");

    private Log() {
    }

    public static void trace(String message) {
        LOGGER.finest(message);
    }

    public static void debug(String message) {
        LOGGER.fine(message);
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warn(String message) {
        LOGGER.warning(message);
    }

    public static void error(String message) {
        LOGGER.severe(message);
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }
}
