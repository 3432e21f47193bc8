package fr.renvovex.widgets.shared;

/**
 * Told by the control panel when the user swipes between its panels.
 */
public interface SwipeObserver {

    void onSwipeDetected();
}
