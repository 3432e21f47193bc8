/*
 * Fixed codes and messages for the four ways a call into the Gluon platform can fail. Unlike
 * AndroidError, it keeps no mutable detail, so getMessage always returns the same text.
 */
package fr.renvovex.android.libraries.exceptions;

public enum GluonError {
    GLUON_PLATFORM_IS_MISSING(1, "Gluon platform class is missing"),
    GLUON_PLATFORM_MISSING_METHOD(2, "Gluon platform method is missing"),
    GLUON_PLATFORM_VIOLATION(3, "Gluon platform method is not accessible"),
    GLUON_PLATFORM_INVOCATION_ERROR(4, "Gluon platform method failed");

    private final int code;
    private final String message;

    GluonError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
