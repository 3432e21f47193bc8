package fr.renvovex.android.libraries.event;

/**
 * Marked initialized by AndroidBuilder once its first task has been posted to the UI thread.
 */
public interface InitCallBack {

    boolean isInitialized();

    void setInitialized(boolean initialized);
}
