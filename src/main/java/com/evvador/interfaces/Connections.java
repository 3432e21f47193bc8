package com.evvador.interfaces;

/**
 * Result of the connection to a coin acceptor.
 */
public interface Connections {
    void onSuccessConnection();

    void onErrorConnection();
}
