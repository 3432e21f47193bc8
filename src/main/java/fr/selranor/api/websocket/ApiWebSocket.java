package fr.selranor.api.websocket;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The WebSocket connection to the cash recycler's server. Every text message goes to the
 * ApiManager; a server error it raises is handled on its own thread, since handling may close
 * this connection.
 */
public class ApiWebSocket extends WebSocketClient {

    public ApiWebSocket(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Log.info(" CONNECTED TO " + getURI());
    }

    @Override
    public void onMessage(String message) {
        try {
            ApiManager.getInstance().onMessage(message);
        } catch (ServerException e) {
            new Thread(e::handle, "SERVER_ERROR").start();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.info(" DISCONNECTED FROM " + getURI() + " : " + code + " " + reason);
        ApiManager.getInstance().onClosed(this);
    }

    @Override
    public void onError(Exception ex) {
        Log.error(" WEBSOCKET ERROR : " + ex.getMessage(), ex);
    }
}
