/*
 * Keeps one shared client that sends requests to the server and pairs each reply with its request
 * by job id. execute stores the request and a one-count latch under the job id, sends the JSON and
 * blocks; onMessage, given each raw server message, builds a RequestStatus on the request's own
 * result, stores it and releases the latch through answered. Messages with no pending job go to
 * the handshake delegate and, when it declines them, to onSignal, which opens dialogs or updates
 * the control panel's device state. connect must run first to set the address; disconnect and
 * onClosed release waiters with an aborted reply.
 */
package fr.selranor.api;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.library.ControlPanel;
import fr.renvovex.widgets.library.MessageManager;
import fr.renvovex.widgets.model.DeviceStatus;
import fr.selranor.api.delegates.dialog.DialogDelegate;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.MessageInstance;
import fr.selranor.api.model.MessageParameter;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.ClientEventType;
import fr.selranor.api.signal.ClientState;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.SignalParam;
import fr.selranor.api.signal.SignalType;
import fr.selranor.api.utils.ObjectLoader;
import fr.selranor.api.websocket.ApiWebSocket;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.api.websocket.pingpong.PingPongDelegate;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.enumeration.EventType;
import fr.selranor.generated.enumeration.MessageType;
import fr.selranor.generated.structure.ChangeDeviceInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client of the cash recycler's server, which speaks RPC over a WebSocket. execute sends a
 * request and waits for the answer carrying its job id; the other messages of the server are
 * signals (dialogs to show, device states). Its address is given by connect, from the settings
 * of the application.
 */
public class ApiManager {

    /**
     * When the server never accepts, retryConnect makes 3 tries of up to 5000 ms each, with a 500
     * ms pause after each one, so it fails after about 3 × 5500 = 16500 ms.
     */
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY = 500;
    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * Passed unchanged to PingPongDelegate.startControl once a session is open.
     */
    private static final int PING_INTERVAL = 30;

    /**
     * Created lazily by getInstance, whose synchronized check keeps two threads from each building
     * one.
     */
    private static ApiManager instance;

    /**
     * The three maps share job ids as keys and are written both by callers of execute and by
     * whichever thread calls onMessage, hence the concurrent maps. requests holds a request until
     * execute returns, answers holds its latch until the first answer removes it, and statuses
     * hands the answer from the reading thread to the waiting caller.
     */
    private final Map<String, MessageRequest> requests = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> answers = new ConcurrentHashMap<>();
    private final Map<String, RequestStatus> statuses = new ConcurrentHashMap<>();
    private final HandShakeDelegate handShakeDelegate = new HandShakeDelegate();
    private final PingPongDelegate pingPongDelegate = new PingPongDelegate();
    private final ControlPanel controlPanel = new ControlPanel();
    /**
     * Replaced and cleared from several threads; methods copy it into a local before use, so a
     * concurrent null can't land between a check and the call.
     */
    private volatile ApiWebSocket socket;
    /**
     * Set through setReconnecting; execute waits while it is true, and retryConnect clears it
     * whenever it ends.
     */
    private volatile boolean reconnecting = false;
    /**
     * Null until connect runs; until then retryConnect fails at once.
     */
    private URI serverUri;

    private ApiManager() {
    }

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Connects to the server at this address, closing any previous connection.
     *
     * @throws ServerException NOT_CONNECTED when the server can't be reached, or its refusal
     */
    public void connect(String host, int port) throws ServerException {
        // Aborts the waiters of the old connection before the address changes; retryConnect
        // disconnects again, which then finds no socket.
        disconnect();
        serverUri = URI.create("ws://" + host + ":" + port);
        retryConnect();
    }

    /**
     * Opens a connection and a session on it, trying a few times.
     *
     * @throws ServerException NOT_CONNECTED once every try failed
     */
    public synchronized void retryConnect() throws ServerException {
        if (serverUri == null) {
            throw new ServerException(RenvoVexError.NOT_CONNECTED.withExtraMessage("no server address"));
        }
        // Thrown when no try succeeds; a handshake refusal replaces it, so the last refusal is
        // what the caller sees.
        ServerException failure = new ServerException(RenvoVexError.NOT_CONNECTED.withExtraMessage(serverUri.toString()));
        try {
            disconnect();
            for (int tries = 0; tries < MAX_TRIES; tries++) {
                ApiWebSocket client = new ApiWebSocket(serverUri);
                // A false result, on timeout or a refused connection, skips straight to the pause
                // and the next try.
                if (client.connectBlocking(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    // Published before the handshake, and set back to null with the client closed
                    // when the handshake throws.
                    socket = client;
                    try {
                        handShakeDelegate.handshake(client, CONNECTION_TIMEOUT);
                        // Pinging starts only once the session is open.
                        pingPongDelegate.startControl(client, PING_INTERVAL);
                        // Returning still runs the finally block, so reconnecting is cleared on
                        // success too.
                        return;
                    } catch (ServerException e) {
                        failure = e;
                        socket = null;
                        client.close();
                    }
                }
                // The pause follows the last failed try as well.
                Thread.sleep(RETRY_DELAY);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop stops and the failure built so far is thrown.
            Thread.currentThread().interrupt();
        } finally {
            // Cleared on every way out, so callers of execute looping on the flag are released.
            reconnecting = false;
        }
        throw failure;
    }

    /**
     * Closes the connection; the requests still waiting are aborted.
     */
    public void disconnect() {
        // Pinging stops before the socket goes. Setting the field to null before close means
        // onClosed for this client no longer sees it as current, so waiters are aborted once,
        // here.
        pingPongDelegate.stopControl();
        ApiWebSocket client = socket;
        socket = null;
        if (client != null) {
            client.close();
        }
        abortPendingRequests();
    }

    /**
     * Offline when there is no socket, it isn't open, or the handshake left no session id.
     */
    public boolean isOffline() {
        ApiWebSocket client = socket;
        return client == null || !client.isOpen() || HandShakeDelegate.getSessionId().isEmpty();
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public PingPongDelegate getPingPongDelegate() {
        return pingPongDelegate;
    }

    /**
     * @return the widget showing the device's state
     */
    public ControlPanel getControlPanel() {
        return controlPanel;
    }

    /**
     * Null for an unknown job id and for one whose execute call has returned.
     */
    public MessageRequest getRequestByJobId(String jobId) {
        return requests.get(jobId);
    }

    /**
     * Sends the request and waits for its answer, connecting first when offline.
     *
     * @return the status of the answer, holding the returned values in its result
     * @throws ServerException when the server can't be reached or the request can't be written
     */
    public RequestStatus execute(MessageRequest request) throws ServerException, InterruptedException {
        // Polls every 100 ms while a reconnection is flagged.
        while (reconnecting) {
            Thread.sleep(100);
        }
        // Locked on this, like retryConnect, so only one caller reconnects and the others then
        // find the client online.
        synchronized (this) {
            if (isOffline()) {
                retryConnect();
            }
        }
        CountDownLatch answer = new CountDownLatch(1);
        // Both entries are stored before sending, so that a fast reply already finds them in
        // onMessage.
        requests.put(request.getJobId(), request);
        answers.put(request.getJobId(), answer);
        Log.trace(request.format());
        // Read once: if the socket was cleared meanwhile, send throws a NullPointerException,
        // which, like any write failure, becomes NOT_CONNECTED after the entries are dropped.
        ApiWebSocket client = socket;
        try {
            client.send(request.toJson());
        } catch (RuntimeException e) {
            forget(request.getJobId());
            throw new ServerException(RenvoVexError.NOT_CONNECTED.withExtraMessage(e.getMessage()));
        }
        // No timeout: the caller wakes only when answered runs for this job, through a reply or
        // through abortPendingRequests.
        answer.await();
        // answered stores the status before counting down, so after a normal release it is present
        // here.
        RequestStatus status = statuses.remove(request.getJobId());
        requests.remove(request.getJobId());
        return status;
    }

    /**
     * Handles a message of the server: the answer to a request, to the handshake, or a signal.
     *
     * @throws ServerException a session error the server answered with
     */
    public void onMessage(String message) throws ServerException {
        String function = HandshakeMessage.extractValueForKey(message, HandshakeMessage.FUNCTION_KEY);
        String jobId = HandshakeMessage.extractValueForKey(message, HandshakeMessage.JOB_ID_KEY);
        MessageRequest request = requests.get(jobId);
        // Both maps must hold the job id; a job already answered has lost its latch, so a later
        // message with its id falls through to the handshake and signal path.
        if (request != null && answers.containsKey(jobId)) {
            int code = HandshakeMessage.getStatusCode(message);
            String status = HandshakeMessage.extractValueForKey(message, HandshakeMessage.STATUS_KEY);
            RequestStatus requestStatus = new RequestStatus((MessageResult) request.getResult())
                    .withCode(code)
                    .withMessage(HandshakeMessage.extractValueForKey(status, HandshakeMessage.STATUS_MESSAGE_KEY).replace("&sep", ","))
                    .withWarnings(HandshakeMessage.getWarnings(message))
                    .withJobId(jobId);
            String result = HandshakeMessage.extractValueForKey(message, HandshakeMessage.RESULT_KEY);
            // Only a JSON object is read into the result; otherwise the result keeps the values
            // sent and resultReturned isn't set here.
            if (result.startsWith("{")) {
                ((MessageResult) request.getResult()).withReturnedJson(result);
                requestStatus.withResultReturned(true);
            }
            Log.trace(requestStatus.format());
            // The waiting caller is released before any session error is thrown, so it still gets
            // its status.
            answered(jobId, requestStatus);
            RenvoVexError error = RenvoVexError.fromValue(code);
            // These two codes end in a ServerException for the caller of onMessage, after the
            // request was answered.
            if (error == RenvoVexError.INVALID_SESSION || error == RenvoVexError.SESSION_ID_ALREADY_USED) {
                throw new ServerException(error);
            }
        } else if (!handShakeDelegate.onMessage(function, message)) {
            onSignal(function, HandshakeMessage.extractValueForKey(message, HandshakeMessage.PARAM_KEY));
        }
    }

    /**
     * Tells the server about an event of the client; the answer isn't waited for.
     */
    public void sendClientSignal(ClientEventType eventType, ClientState state) {
        // Runs on its own thread because execute blocks until the answer; the caller returns at
        // once.
        new Thread(() -> {
            try {
                MessageRequest request = new MessageRequest(new MessageInstance(),
                        new MessageParameter().withField("ae_event", eventType.getValue(), eventType).withField("ae_state", state.getValue(), state),
                        new MessageResult()).withFunction("API.clientSignal");
                // Skipped when offline, so a client signal never triggers the reconnection execute
                // would do.
                if (!isOffline()) {
                    execute(request);
                }
            } catch (ServerException e) {
                e.handle();
            } catch (InterruptedException e) {
                // Interruption is only logged.
                Log.warn(" CLIENT SIGNAL INTERRUPTED ");
            }
        }, "CLIENT_SIGNAL").start();
    }

    /**
     * Shows a message to the user in the control panel's last messages.
     */
    public void sendMessageSignal(MessageType type, String message) {
        Log.info(" MESSAGE " + type + " : " + message);
        if (AndroidBuilder.getActivity() == null) {
            // no activity, so no control panel shown: the message is only kept
            MessageManager.getInstance().receiveMessage(message, type.getValue(), type.name(), message, "", type.name() + ":" + message);
        } else {
            controlPanel.receiveMessage(message, type.getValue(), type.name(), message, "", type.name() + ":" + message);
        }
    }

    /**
     * Called when a connection closed: the requests waiting on the current one are aborted.
     */
    public void onClosed(ApiWebSocket client) {
        // Only the current connection counts; a client already replaced, or cleared by disconnect,
        // closes without touching the waiters.
        if (client == socket) {
            socket = null;
            pingPongDelegate.stopControl();
            abortPendingRequests();
        }
    }

    /**
     * Feeds each waiting job the JSON from getAbortedRequestJson(true) through onMessage, so it is
     * answered like any reply. If onMessage throws after answering, as for a session error code,
     * the second answered call below is a no-op; if it throws before, the job is answered here
     * with ABORTED_FUNCTION. Iterating the concurrent key set while entries are removed is
     * allowed.
     */
    private void abortPendingRequests() {
        for (String jobId : answers.keySet()) {
            MessageRequest request = requests.get(jobId);
            try {
                onMessage(request.getAbortedRequestJson(true));
            } catch (ServerException e) {
                answered(jobId, new RequestStatus((MessageResult) request.getResult())
                        .withCode(RenvoVexError.ABORTED_FUNCTION.getValue()).withMessage(e.getMessage()).withJobId(jobId));
            }
        }
    }

    /**
     * Only the first answer for a job counts: removing the latch turns later calls into no-ops,
     * and the status is stored before countDown so the woken caller finds it.
     */
    private void answered(String jobId, RequestStatus status) {
        CountDownLatch answer = answers.remove(jobId);
        if (answer != null) {
            statuses.put(jobId, status);
            answer.countDown();
        }
    }

    /**
     * Used when the send fails, so no later abort targets a request that never went out.
     */
    private void forget(String jobId) {
        requests.remove(jobId);
        answers.remove(jobId);
    }

    /**
     * Dialog signals open their dialog (see DialogDelegate); event signals update the state the
     * control panel shows. Other signals are only logged.
     */
    private void onSignal(String function, String params) {
        Log.info(" SIGNAL " + function + " " + params);
        try {
            ArrayList<SignalParam> list = new ArrayList<>();
            // Signals are told apart by the suffix of the function name; any function ending in
            // .signalQuestion, whatever comes before, opens a question.
            if (function.endsWith(".signalNotification")) {
                DialogNotification notification = new DialogNotification();
                notification.setTitle(HandshakeMessage.extractValueForKey(params, "is_title"));
                notification.setMessage(HandshakeMessage.extractValueForKey(params, "is_message"));
                // Boolean.parseBoolean yields false for any text other than true in any case, so a
                // missing flag reads as false.
                notification.setCanCancel(Boolean.parseBoolean(HandshakeMessage.extractValueForKey(params, "ib_can_cancel").trim()));
                notification.setCanValid(Boolean.parseBoolean(HandshakeMessage.extractValueForKey(params, "ib_can_valid").trim()));
                list.add(new SignalParam("aobj_notification", notification));
                showDialog(new MessageSignal(SignalType.NOTIFICATION, list));
            } else if (function.endsWith(".signalQuestion")) {
                list.add(new SignalParam("is_title", HandshakeMessage.extractValueForKey(params, "is_title")));
                list.add(new SignalParam("is_question", HandshakeMessage.extractValueForKey(params, "is_question")));
                showDialog(new MessageSignal(SignalType.QUESTION, list));
            } else if (function.endsWith(".signalDeviceNotification")) {
                list.add(new SignalParam("alst_devices", ObjectLoader.loadList(HandshakeMessage.extractValueForKey(params, "alst_devices"), ChangeDeviceInfo.class)));
                list.add(new SignalParam("ab_always_choose_device", Boolean.parseBoolean(HandshakeMessage.extractValueForKey(params, "ab_always_choose_device").trim())));
                // A missing or non-numeric index throws NumberFormatException, caught below, and
                // no dialog opens.
                list.add(new SignalParam("ai_current_index", Integer.parseInt(HandshakeMessage.extractValueForKey(params, "ai_current_index").trim())));
                list.add(new SignalParam("is_title", HandshakeMessage.extractValueForKey(params, "is_title")));
                showDialog(new MessageSignal(SignalType.DEVICE_NOTIFICATION, list));
            } else if (function.endsWith(".signalEventState")) {
                EventType event = EventType.NONE.getFromNumeric(Integer.parseInt(HandshakeMessage.extractValueForKey(params, "ie_event").trim()));
                EventStateType state = EventStateType.NONE.getFromNumeric(Integer.parseInt(HandshakeMessage.extractValueForKey(params, "ie_state").trim()));
                // The state goes on as its constant's name.
                updateDeviceStatus(event, state.name());
            }
        } catch (RuntimeException e) {
            // Any runtime failure while reading the parameters drops the signal with only this
            // log.
            Log.error(" INVALID SIGNAL " + function, e);
        }
    }

    private void showDialog(MessageSignal signal) {
        // The signal is stored first so that the refresh shows this one.
        DialogDelegate.getInstance().setLastSignalReceived(signal);
        DialogDelegate.getInstance().refreshLastSignal();
    }

    private void updateDeviceStatus(EventType event, String state) {
        if (AndroidBuilder.getActivity() == null) {
            // no activity, so no control panel shown
            return;
        }
        // The device status is changed in place and the display refreshed once at the end.
        DeviceStatus device = controlPanel.getStatus().getDevice();
        switch (event) {
            case DEVICE_ONLINE:
                device.setOnlineState(state);
                break;
            case DOOR_CLOSED:
                device.setDoorClosedState(state);
                break;
            case DEPOSITS_OPEN:
                device.setDepositOpenedState(state);
                break;
            case OUTPUT_TRAY_EMPTY:
                device.setOutputEmpty(state);
                break;
            case INTERACTIVE_DEVICE_ACTIVATED:
                device.setInteractiveDeviceActivated(state);
                break;
            // Other events leave both the state and the display unchanged.
            default:
                return;
        }
        // The mode string follows the control panel's compact display setting.
        controlPanel.getStatus().updateUi(controlPanel.hasCompactDisplay() ? "COMPACT_MODE" : "EXPANDED_MODE");
    }
}
