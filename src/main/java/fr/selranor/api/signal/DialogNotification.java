/*
 * Mutable holder for a dialog's text and button flags, set one field at a time.
 */
package fr.selranor.api.signal;

/**
 * A notification to show: its title, its text, and which buttons it offers.
 */
public class DialogNotification {

    private String title = "";
    private String message = "";
    /**
     * Until the setters change them, a new notification offers validation but no cancellation.
     */
    private boolean canCancel = false;
    private boolean canValid = true;

    public String getTitle() {
        return title;
    }

    /**
     * The setters check nothing, so a null here replaces the empty default title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public boolean isCanValid() {
        return canValid;
    }

    public void setCanValid(boolean canValid) {
        this.canValid = canValid;
    }
}
