package fr.selranor.api.exceptions;

/**
 * Errors of the client and status codes of the server (0 is success, which is no error).
 * withExtraMessage adds a detail to the next message read on the same thread.
 */
public enum RenvoVexError {
    UNKNOWN(-1, "Unknown error"),
    MISSING_FUNCTION(1, "No function given for the request"),
    FIELD_ALREADY_DEFINED(2, "Field already defined"),
    EMPTY_LIST_EXCEPTION(3, "An input list must hold at least one element"),
    INVALID_JSON_GENERATION(4, "JSON could not be generated"),
    DIALOG_ANDROID_EXCEPTION(5, "Dialog could not be shown"),
    ABORTED_FUNCTION(10, "Function aborted"),
    INVALID_SESSION(20, "Invalid session"),
    SESSION_ID_ALREADY_USED(21, "Session id already used"),
    MAX_CONNECTION_REACHED(22, "Maximum number of connections reached"),
    FUNCTION_NOT_IMPLEMENTED(23, "Function not implemented"),
    ON_DEVELOPMENT_PART(24, "Part under development"),
    NOT_CONNECTED(30, "Cash recycler server not reachable");

    private final int value;
    private final String message;
    private final ThreadLocal<String> extraMessage = new ThreadLocal<>();

    RenvoVexError(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public RenvoVexError withExtraMessage(String extraMessage) {
        this.extraMessage.set(extraMessage);
        return this;
    }

    public int getValue() {
        return value;
    }

    public String getCode() {
        return name() + " (" + value + ")";
    }

    public String getMessage() {
        String extra = extraMessage.get();
        extraMessage.remove();
        return extra == null || extra.isEmpty() ? message : message + " : " + extra;
    }

    /**
     * @return the error of a server status code, UNKNOWN for a code it doesn't know
     */
    public static RenvoVexError fromValue(int value) {
        for (RenvoVexError error : values()) {
            if (error.value == value) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
