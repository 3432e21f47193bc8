package fr.renvovex.android.libraries.event;

/**
 * Told by AndroidBuilder.setActivity when the application hands over a new activity.
 */
public interface ActivityObserver {

    void doOnActivityChanged();
}
