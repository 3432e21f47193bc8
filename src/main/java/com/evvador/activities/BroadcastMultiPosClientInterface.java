/*
 * Callbacks that a screen implements to follow its multipos client: handling state, errors,
 * registration, messages, note locks and the sync requests. getServerContext supplies the hosting
 * Activity.
 */
package com.evvador.activities;

import android.app.Activity;

/**
 * Screens told by BroadcastMultiPosClient of what the multipos server answers.
 */
public interface BroadcastMultiPosClientInterface {
    void onMultiposHandling(boolean handling);

    void onMultiposClientError(int code, String message);

    void onMultiposClientRegistered(String name, long id);

    void onMultiposClientMessage(String message);

    void onMultiposClientLockNote(long idNote, boolean lock);

    void onMultiposClientNotifyNotes();

    void onMultiposClientSync();

    void onMultiposClientPrintersSync();

    void onMultiposClientSettingsSync();

    Activity getServerContext();
}
