/*
 * Immutable pair of flags handed to the dialog builder's button setters. AbstractListDialog passes
 * the same (false, true) instance to both the cancel and the validation setter.
 */
package fr.renvovex.android.libraries.model;

/**
 * Which of a dialog's two buttons are shown.
 */
public class DialogVisibility {

    private final boolean cancelVisible;
    private final boolean validVisible;

    public DialogVisibility(boolean cancelVisible, boolean validVisible) {
        this.cancelVisible = cancelVisible;
        this.validVisible = validVisible;
    }

    public boolean isCancelVisible() {
        return cancelVisible;
    }

    public boolean isValidVisible() {
        return validVisible;
    }
}
