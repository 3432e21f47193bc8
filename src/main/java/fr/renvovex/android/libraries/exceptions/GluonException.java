/*
 * Checked exception carrying a GluonError, whose fixed message becomes the exception message.
 */
package fr.renvovex.android.libraries.exceptions;

public class GluonException extends Exception {

    private final GluonError error;

    public GluonException(GluonError error) {
        super(error.getMessage());
        this.error = error;
    }

    public GluonError getError() {
        return error;
    }
}
