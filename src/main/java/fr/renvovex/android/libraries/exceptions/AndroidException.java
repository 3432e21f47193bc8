/*
 * Checked exception carrying an AndroidError. Its message is read from the error at construction,
 * which uses up any pending extra detail, and handle logs the code with that message.
 */
package fr.renvovex.android.libraries.exceptions;

import fr.renvovex.core.logs.Log;

public class AndroidException extends Exception {

    private final AndroidError error;

    public AndroidException(AndroidError error) {
        super(error.getMessage());
        this.error = error;
    }

    public AndroidError getError() {
        return error;
    }

    /**
     * Logs the error with its code.
     */
    public void handle() {
        Log.error(" ANDROID ERROR " + error.getCode() + " : " + getMessage());
    }
}
