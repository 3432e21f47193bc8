package fr.renvovex.android.libraries.event;

import fr.renvovex.android.libraries.exceptions.AndroidException;

/**
 * Receives the clicks, taps and swipes that UserAction wires on Android views.
 */
public interface AndroidClickHandler {

    void performClick(Object view) throws AndroidException;

    void performSingleTapUp(Object view, Object event) throws AndroidException;

    void performSwipeLeft(Object view) throws AndroidException;

    void performSwipeRight(Object view) throws AndroidException;
}
