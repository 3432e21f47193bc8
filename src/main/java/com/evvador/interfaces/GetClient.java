package com.evvador.interfaces;

import com.evvador.datas.clients.Client;

/**
 * Fragments that pick or edit a client.
 */
public interface GetClient {
    Client getClient();
}
