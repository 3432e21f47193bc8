package fr.selranor.api.websocket.handshake;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.HandshakeMessage;

import org.java_websocket.client.WebSocketClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Opens a session on a new connection: the client sends the handshake call (with its session
 * id when it has one, to take it back) and the server answers with the session id that every
 * later call carries.
 */
public class HandShakeDelegate {

    public static final String HANDSHAKE_FUNCTION = "API.handshake";

    private static volatile String sessionId = "";

    private CountDownLatch answered = new CountDownLatch(1);
    private volatile String answer = "";

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * @throws ServerException the server's refusal, or NOT_CONNECTED when it doesn't answer in time
     */
    public void handshake(WebSocketClient client, long timeoutInMillis) throws ServerException, InterruptedException {
        answered = new CountDownLatch(1);
        client.send(HandshakeMessage.getJson(HANDSHAKE_FUNCTION));
        if (!answered.await(timeoutInMillis, TimeUnit.MILLISECONDS)) {
            throw new ServerException(RenvoVexError.NOT_CONNECTED.withExtraMessage("no handshake answer"));
        }
        int code = HandshakeMessage.getStatusCode(answer);
        if (code != 0) {
            if (code == RenvoVexError.SESSION_ID_ALREADY_USED.getValue()) {
                sessionId = "";
            }
            throw new ServerException(RenvoVexError.fromValue(code));
        }
        sessionId = HandshakeMessage.extractValueForKey(answer, HandshakeMessage.SESSION_ID);
    }

    /**
     * @return true when the message is the answer to the handshake
     */
    public boolean onMessage(String function, String message) {
        if (!HANDSHAKE_FUNCTION.equals(function)) {
            return false;
        }
        answer = message;
        answered.countDown();
        return true;
    }
}
