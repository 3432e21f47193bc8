package com.evvador.interfaces.asknumberphone;

import com.evvador.datas.clients.Client;

/**
 * Result of the client number / card dialog (ClientNumberManagement). A caller that does not
 * offer an action leaves its callback empty.
 */
public interface CallbackForAskNumberPhone {
    void onGetClient(Client client);

    void onCancel();

    default void onUpdate(Client client) {
    }

    default void onBlock(Client client) {
    }

    default void onDeblock(Client client) {
    }

    default void onTransfer(Client oldClient, Client newClient) {
    }
}
