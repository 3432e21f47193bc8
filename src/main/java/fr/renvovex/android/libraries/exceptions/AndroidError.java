/*
 * Codes and messages for errors raised by the Android builders. Because each enum constant is one
 * shared instance, an extra detail set on a constant is appended once to whichever message is read
 * next, and is then reset.
 */
package fr.renvovex.android.libraries.exceptions;

/**
 * Errors of the Android builders. withExtraMessage adds a detail to the next message read.
 */
public enum AndroidError {
    NO_ACTIVITY(1, "No activity has been given to the builder"),
    INVALID_ACTIVITY(2, "The given object is not a valid Android activity");

    private final int code;
    private final String message;
    /**
     * This field is shared by every holder of the constant until getMessage consumes it.
     */
    private String extraMessage = "";

    AndroidError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public AndroidError withExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        String extra = extraMessage;
        // Resetting before returning limits the detail to one message. For example,
        // withExtraMessage("x") followed by getMessage gives message + " : x", and a second call
        // gives the bare message.
        extraMessage = "";
        return extra == null || extra.isEmpty() ? message : message + " : " + extra;
    }
}
