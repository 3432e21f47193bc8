package fr.selranor.api.websocket.pingpong;

import org.java_websocket.client.WebSocketClient;

/**
 * Watches the connection: the WebSocket pings the server at each interval and closes the
 * connection when no pong came back in time, which aborts the requests still waiting.
 */
public class PingPongDelegate {

    private WebSocketClient client;

    public synchronized void startControl(WebSocketClient client, int intervalInSeconds) {
        this.client = client;
        client.setConnectionLostTimeout(intervalInSeconds);
    }

    public synchronized void stopControl() {
        if (client != null) {
            client.setConnectionLostTimeout(0);
            client = null;
        }
    }
}
