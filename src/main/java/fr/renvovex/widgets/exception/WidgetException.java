/*
 * Checked exception for widget misuse, such as activating a panel that is not registered for
 * navigation. handle logs its message at error level.
 */
package fr.renvovex.widgets.exception;

import fr.renvovex.core.logs.Log;

public class WidgetException extends Exception {

    public WidgetException(String message) {
        super(message);
    }

    /**
     * Logs the error.
     */
    public void handle() {
        Log.error(" WIDGET ERROR : " + getMessage());
    }
}
