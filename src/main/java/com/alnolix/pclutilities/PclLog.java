package com.alnolix.pclutilities;

/**
 * Log events of the PCL library, handed to its log listeners.
 */
public class PclLog {

    public static class Log {
        private final String tag;
        private final String message;

        public Log(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }

        @Override
        public String toString() {
            return tag + ": " + message;
        }
    }
}
