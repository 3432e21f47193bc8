/*
 * Drives a cash-handling device through SOAP requests and relays every outcome to the UI as
 * Handler messages, each kind under its own integer what code, with -99 used for errors. Most
 * public operations store their request in the shared request field and call openResquest. The
 * open response saves the session id and triggers occupyRequest, whose success marks the session
 * occupied and sends the stored request; that request's handler usually finishes with
 * releaseRequest. A TcpServer created on the first open pushes device events back through the
 * ServiceCallback methods, which post inventory, cassette and status messages. Error paths post a
 * bundle with TypeError and TypeErrorMessage, and most also stop that server.
 */
package com.solvovex.glory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.evvador.R;
import com.evvador.utility.Debug;
import com.solvovex.glory.event.InventoryResponse;
import com.solvovex.glory.handler.HandlerFCC;
import com.solvovex.glory.request.AjustTimeRequest;
import com.solvovex.glory.request.ChangeCancelRequest;
import com.solvovex.glory.request.ChangeRequest;
import com.solvovex.glory.request.CloseExitCoverRequest;
import com.solvovex.glory.request.CollectRequest;
import com.solvovex.glory.request.DisableDenomRequest;
import com.solvovex.glory.request.EnableDenomRequest;
import com.solvovex.glory.request.EndReplenishmentFromEntranceRequest;
import com.solvovex.glory.request.GetStatus;
import com.solvovex.glory.request.InventoryRequest;
import com.solvovex.glory.request.LockUnitRequest;
import com.solvovex.glory.request.OccupyRequest;
import com.solvovex.glory.request.OpenExitCoverRequest;
import com.solvovex.glory.request.OpenRequest;
import com.solvovex.glory.request.RegisterEventRequest;
import com.solvovex.glory.request.ReleaseRequest;
import com.solvovex.glory.request.Request;
import com.solvovex.glory.request.ResetRequest;
import com.solvovex.glory.request.ReturnCoinsRequest;
import com.solvovex.glory.request.StartReplenishmentFromEntranceRequest;
import com.solvovex.glory.request.UnRegisterEventRequest;
import com.solvovex.glory.request.UnlockUnitRequest;
import com.solvovex.glory.request.UpdateManualDepositTotalRequest;
import com.solvovex.glory.response.ChangeCancelResponse;
import com.solvovex.glory.response.ChangeResponse;
import com.solvovex.glory.response.CloseExitCoverResponse;
import com.solvovex.glory.response.CollectResponse;
import com.solvovex.glory.response.DisableDenomResponse;
import com.solvovex.glory.response.EnableDenomResponse;
import com.solvovex.glory.response.EndReplenishmentFromEntranceResponse;
import com.solvovex.glory.response.GetResponse;
import com.solvovex.glory.response.LockUnitResponse;
import com.solvovex.glory.response.OccupyResponse;
import com.solvovex.glory.response.OpenExitCoverResponse;
import com.solvovex.glory.response.OpenResponse;
import com.solvovex.glory.response.RegisterEventResponse;
import com.solvovex.glory.response.ReleaseResponse;
import com.solvovex.glory.response.ResetResponse;
import com.solvovex.glory.response.Response;
import com.solvovex.glory.response.ReturnCoinResponse;
import com.solvovex.glory.response.StartReplenishmentFromEntranceResponse;
import com.solvovex.glory.response.UnRegisterEventResponse;
import com.solvovex.glory.response.UnlockUnitResponse;
import com.solvovex.glory.response.UpdateManualDepositTotalResponse;
import com.solvovex.glory.tcpserver.ServiceCallback;
import com.solvovex.glory.tcpserver.TcpServer;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.solvovex.utility.error.ErrorCoinAcceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Each operation builds its own HandlerFCC-backed Handler, so the onError and onValid branches
 * close over the arguments of that call; every onError branch ends in errorNotInternetRequest.
 * Only one session id and one pending request are kept, so operations started back to back share
 * them.
 */
public class ControllerGlory implements ServiceCallback {

    private final String TAG = "ControllerGlory";
    /**
     * Pending request that occupyRequest sends once the session is occupied. Each operation that
     * goes through openResquest overwrites it, and adjustTimeHour and getStatus also set it, so
     * starting a new operation before the previous one is occupied replaces the earlier request.
     * While it is null, a successful open registers for events instead.
     */
    private Request request;
    /**
     * Stackers loaded from the model and returned directly by getStackers; changeRequest sums
     * their totals to bound payouts.
     */
    private List<Stacker> inventory;
    private CoinAcceptorModel coinAcceptorModel;
    /**
     * Event server, created lazily by openResquest, whose port is sent by the register and
     * unregister requests; stopTcp stops it and sets it back to null, which makes both of those
     * methods do nothing.
     */
    private TcpServer connectTask;
    private Intent intentService;
    /**
     * sessionID is replaced by every successful open and attached to each request sent on the
     * session; getStatus does nothing while it is null or empty.
     */
    private String toShow, sessionID;
    private String terminalName, ipAddress;
    private final Context ctx;
    /**
     * Collect cassettes: their added-piece counters are reset before change and replenishment and
     * after each successful release, and their totals feed getRestToPay and getPieceInserted.
     */
    private StackerCollect[] stackerCollect;
    private Handler callback;
    /**
     * True between a successful occupy and a successful release; a failed occupy clears it. While
     * true, inventoryRequest and getStatus send on the current session instead of reopening, and
     * changeCancelRequest and acceptPayment run only when it is set.
     */
    private boolean isOccupy = false;
    /**
     * amountToPay is set by changeRequest; amountPieceInserted and amountRefund come from change
     * responses with result 100 or 13, and inventoryDiferenciel reports all three.
     */
    private float amountToPay = 0, amountPieceInserted = 0, amountRefund = 0;
    private List<DenominationGlory> pieceInserted;
    /**
     * Set only through setIsIdle; acceptPayment requires it together with isOccupy.
     */
    private boolean isIdle = false;
    private boolean serviceIsAlive = false;
    private PreferenceManagerGlory preferenceManagerGlory;

    /**
     * Reads the terminal name and device address from the JSON-backed preferences, then opens a
     * session with no pending request. That leads to event registration, then the clock
     * adjustment, status, inventory and finally a release. The model, stackers and collect
     * cassettes are assigned after the open is sent; the response handlers and ServiceCallback
     * methods read them.
     */
    public ControllerGlory(Context ctx, Handler callback, JSONObject jsonObject) {
        this.ctx = ctx;
        this.preferenceManagerGlory = new PreferenceManagerGlory(jsonObject);
        this.terminalName = preferenceManagerGlory.getTerminalName();
        this.ipAddress = preferenceManagerGlory.getIpServerAddress();
        this.callback = callback;

        openResquest();
        coinAcceptorModel = preferenceManagerGlory.getModelTypeCoinAcceptor();
        inventory = coinAcceptorModel.getStackers();
        stackerCollect = coinAcceptorModel.getStackerCollect();

    }

    public PreferenceManagerGlory getPreferenceManagerGlory() {
        return preferenceManagerGlory;
    }

    /**
     * Posts error 23 with its text from ErrorCoinAcceptor and stops the event server. Every
     * transport failure and isDeconnected use it. It neither releases the session nor clears
     * isOccupy.
     */
    private void errorNotInternetRequest() {
        Debug.e(TAG, "errorNotInternetRequest() is called");
        Bundle message = new Bundle();
        ErrorCoinAcceptor error = new ErrorCoinAcceptor(ctx);
        message.putInt("TypeError", 23);
        message.putString("TypeErrorMessage", error.getString(23));
        callback.sendMessage(callback.obtainMessage(-99, message));
        stopTcp();
    }

    /**
     * Forwards the device's result code and text as the error, then stops the event server; each
     * caller decides separately whether to release afterwards.
     */
    private void errorInResponseRequest(Response result) {
        Bundle message = new Bundle();
        message.putInt("TypeError", result.getResult());
        message.putString("TypeErrorMessage", result.getString());
        callback.sendMessage(callback.obtainMessage(-99, message));
        stopTcp();
    }

    /**
     * Closes the exit cover through the open, occupy and send chain; success posts 16 with the
     * response text.
     */
    public void closeExitCoverRequest() {
        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new CloseExitCoverResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    callback.sendMessage(callback.obtainMessage(16, result.getString()));

                } else {

                    errorInResponseRequest(result);

                }

                // Release runs after both success and failure so the session is not left occupied;
                // on failure it follows errorInResponseRequest, which has already stopped the
                // event server.
                releaseRequest();

            }
        });

        request = new CloseExitCoverRequest(ipAddress, registerCallback);

        openResquest();

    }

    /**
     * Same flow as closeExitCoverRequest, for opening the cover; success posts 15, and release
     * follows either way.
     */
    public void openExitCoverRequest() {
        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new OpenExitCoverResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    callback.sendMessage(callback.obtainMessage(15, result.getString()));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new OpenExitCoverRequest(ipAddress, registerCallback);

        openResquest();

    }

    /**
     * Asks the device to return coins through the open and occupy chain; success posts 13, then
     * the session is released in both cases.
     */
    public void returnCoins() {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new ReturnCoinResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    callback.sendMessage(callback.obtainMessage(13, result.getString()));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new ReturnCoinsRequest(ipAddress, registerCallback);

        openResquest();

    }

    /**
     * Runs only while the event server exists, because its port identifies the registration to
     * remove. On success the server is stopped before 6 is posted, and release follows either way.
     */
    public void unregisterEventRequest() {

        if (connectTask != null) {

            Handler registerCallback = new Handler(new HandlerFCC() {

                @Override
                public void onError(String error) {

                    errorNotInternetRequest();

                }

                @Override
                public void onValid(SoapObject soapObject) {

                    Response result = new UnRegisterEventResponse(ctx, soapObject);

                    if (result.isSuccess()) {

                        stopTcp();
                        callback.sendMessage(callback.obtainMessage(6, result.getString()));

                    } else {

                        errorInResponseRequest(result);

                    }

                    releaseRequest();

                }

            });


            int port = connectTask.getPort();

            request = new UnRegisterEventRequest(ipAddress, String.valueOf(port), registerCallback);

            openResquest();

        }

    }

    /**
     * Registers the event server's port on the current session directly, without an occupy step,
     * so it relies on the sessionID stored by the open that called it. Success posts 5 and starts
     * adjustTimeHour; nothing in this handler releases.
     */
    public void registerEventRequest() {

        if (connectTask != null) {

            Handler registerCallback = new Handler(new HandlerFCC() {

                @Override
                public void onError(String error) {

                    errorNotInternetRequest();

                }

                @Override
                public void onValid(SoapObject soapObject) {

                    Response result = new RegisterEventResponse(ctx, soapObject);

                    if (result.isSuccess()) {

                        callback.sendMessage(callback.obtainMessage(5, result.getString()));
                        adjustTimeHour();

                    } else {

                        errorInResponseRequest(result);

                    }

                }
            });

            int port = connectTask.getPort();

            // Built and sent here rather than stored in request, so a pending operation request is
            // not overwritten.
            Request registerRequest = new RegisterEventRequest(ipAddress, String.valueOf(port), registerCallback);
            registerRequest.createSoapObject(sessionID);
            registerRequest.sendRequest();

        }

    }

    /**
     * Cancels on the current session and only while occupied. Success posts nothing and releases
     * nothing; only a failure is reported.
     */
    public void changeCancelRequest() {

        if (isOccupy) {

            Handler registerCallback = new Handler(new HandlerFCC() {

                @Override
                public void onError(String error) {

                    errorNotInternetRequest();

                }

                @Override
                public void onValid(SoapObject soapObject) {

                    Response result = new ChangeCancelResponse(ctx, soapObject);

                    if (!result.isSuccess()) {

                        errorInResponseRequest(result);

                    }

                }

            });

            Request cancelRequest = new ChangeCancelRequest(ipAddress, registerCallback);
            cancelRequest.createSoapObject(sessionID);
            cancelRequest.sendRequest();

        }

    }

    /**
     * Sends the remaining amount as the manual deposit total on the current session, only when
     * both occupied and idle. Example: with amountToPay 10 and collect cassettes holding 3.5 and
     * 2, the total sent is 4.5. Success posts 12, and this handler does not release.
     */
    public void acceptPayment() {

        if (isOccupy && isIdle) {

            Handler registerCallback = new Handler(new HandlerFCC() {

                @Override
                public void onError(String error) {

                    errorNotInternetRequest();

                }

                @Override
                public void onValid(SoapObject soapObject) {

                    Response result = new UpdateManualDepositTotalResponse(ctx, soapObject);

                    if (result.isSuccess()) {

                        callback.sendMessage(callback.obtainMessage(12, result.getString()));

                    } else {

                        errorInResponseRequest(result);

                    }

                }
            });

            float rest = getRestToPay();

            Request depositRequest = new UpdateManualDepositTotalRequest(ipAddress, rest, registerCallback);
            depositRequest.createSoapObject(sessionID);
            depositRequest.sendRequest();

        }

    }

    /**
     * Requests the inventory. The response object receives this controller as its ServiceCallback,
     * and on success this handler itself posts nothing. A failure posts the device code and stops
     * the event server, and release follows in both cases.
     */
    public void inventoryRequest() {

        // Captured because this inside the anonymous HandlerFCC would refer to the handler, not
        // the controller.
        ServiceCallback thisClient = this;

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                InventoryResponse result = new InventoryResponse(ctx, soapObject, thisClient);

                if (!result.isSuccess()) {

                    Bundle message = new Bundle();
                    message.putInt("TypeError", result.getResult());
                    message.putString("TypeErrorMessage", result.getString());
                    callback.sendMessage(callback.obtainMessage(-99, message));

                    stopTcp();

                }

                releaseRequest();

            }
        });

        // When occupied, as in the chain after the clock adjustment, the request goes on the
        // existing session; otherwise it passes through open and occupy. Either way the release in
        // the handler ends the session.
        if (isOccupy) {

            Request inventory = new InventoryRequest(ipAddress, registerCallback);
            inventory.createSoapObject(sessionID);
            inventory.sendRequest();

        } else {

            request = new InventoryRequest(ipAddress, registerCallback);

            openResquest();

        }

    }

    /**
     * Resets the device; success posts 22 with no payload, then the session is released in both
     * cases.
     */
    public void resetFCC() {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new ResetResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    callback.sendMessage(callback.obtainMessage(22));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new ResetRequest(ipAddress, registerCallback);

        openResquest();

    }

    /**
     * Adjusts the device clock on the session already open: the request is stored and
     * occupyRequest is called directly, with no new open. Success moves on to getStatus without
     * releasing, because status and inventory reuse the occupied session and the inventory handler
     * releases at the end; only a failure releases here.
     */
    public void adjustTimeHour() {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                // The generic Response is enough because only the success flag and result text are
                // read.
                Response result = new Response(ctx, soapObject);

                if (result.isSuccess()) {

                    getStatus();

                } else {

                    errorInResponseRequest(result);
                    releaseRequest();

                }

            }
        });

        request = new AjustTimeRequest(ipAddress, registerCallback);

        occupyRequest();

    }

    /**
     * Opens a device session under the terminal name. On success it dispatches the next step
     * before posting 0; on failure it reports the device code. The event server is created first
     * when absent, so registerEventRequest, which needs it, can run from the response.
     */
    public void openResquest() {

        Debug.d(TAG, "openRequest() is called");

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                Debug.d(TAG, "openRequest() onError " + error);
                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Debug.d(TAG, "openRequest() onValid");

                Response result = new OpenResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    // Stored before the next step so the occupy or register request is built with
                    // this id.
                    sessionID = ((OpenResponse) result).getSessionId();

                    // a pending request is sent once the device is occupied
                    if (request != null)
                        occupyRequest();
                    else
                        registerEventRequest();

                    callback.sendMessage(callback.obtainMessage(0, result.getString()));

                } else {

                    errorInResponseRequest(result);

                }

            }

        });

        // Kept across opens; it is recreated here only after stopTcp has set it to null.
        if (connectTask == null) {
            connectTask = new TcpServer(ctx, ControllerGlory.this);
        }

        Request openRequest = new OpenRequest(ipAddress, terminalName, registerCallback);
        // No session exists yet, so the open is built without an id.
        openRequest.createSoapObject(null);
        openRequest.sendRequest();

    }

    /**
     * Starts a payment or payout for amount. For a negative amount it first checks that the
     * stackers can cover it: with stackers totalling 12 and amount -15, 15 is at least 12, so
     * error 10 is posted and nothing is sent. An amount equal to the total is also refused.
     */
    public void changeRequest(float amount) {

        Debug.traceLog(ctx, TAG, "changeRequest() is called / amount = " + amount);

        if (amount < 0) {
            Debug.traceLog(ctx, TAG, "changeRequest() is called / amount < 0");
            float montantStacker = 0f;

            for (Stacker s : inventory) {
                montantStacker += s.getTotalAmountInStacker();
            }

            if (Math.abs(amount) >= montantStacker) {
                Debug.traceLog(ctx, TAG, "changeRequest()/ le montant est supérieur au montant des Stackers");
                ErrorCoinAcceptor errorCoinAcceptor = new ErrorCoinAcceptor(ctx);
                Bundle bundle = new Bundle();
                bundle.putInt("TypeError", 10);
                bundle.putString("TypeErrorMessage", errorCoinAcceptor.getString(10));
                callback.sendMessage(callback.obtainMessage(-99, bundle));
                return;
            }

        }

        // Clears each cassette's count of added pieces so this transaction counts from zero.
        for (StackerCollect s : stackerCollect) {

            s.resetPieceAdded();

        }

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {
                Debug.traceLog(ctx, TAG, "changeRequest()/ onError " + error);
                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {
                Debug.traceLog(ctx, TAG, "changeRequest()/ onValid");

                ChangeResponse result = new ChangeResponse(ctx, soapObject);

                // Success posts 2 with the over-payment and inserted totals and the response text.
                if (result.isSuccess()) {
                    Debug.traceLog(ctx, TAG, "changeRequest()/ isSuccess");
                    Bundle message = new Bundle();
                    message.putFloat("overPm", result.getTotalOverPm());
                    message.putFloat("coinInserted", result.getTotalCoinInserted());
                    message.putString("msg", result.getString());

                    callback.sendMessage(callback.obtainMessage(2, message));

                } else if (result.getResult() == 100) {
                    // Result 100 only records the inserted and refunded totals for
                    // inventoryDiferenciel to report; nothing is posted here.
                    Debug.traceLog(ctx, TAG, "changeRequest()/ result.getResult() == 100");
                    amountPieceInserted = result.getTotalCoinInserted();
                    amountRefund = result.getTotalOverPm();

                } else if (result.getResult() == 13) {
                    // Result 13 keeps the inserted total, sets the refund to zero and posts both
                    // with the error code, without stopping the event server.
                    Debug.traceLog(ctx, TAG, "changeRequest()/ AUTO_RECOVERY_FAILURE");
                    amountPieceInserted = result.getTotalCoinInserted();
                    amountRefund = 0f;
                    Bundle bundle = new Bundle();
                    bundle.putFloat("amountPieceInserted", amountPieceInserted);
                    bundle.putFloat("amountRefund", amountRefund);
                    bundle.putInt("TypeError", result.getResult());
                    bundle.putString("TypeErrorMessage", result.getString());
                    callback.sendMessage(callback.obtainMessage(-99, bundle));
                } else if (result.getResult() == 11) {
                    // Result 11 goes through the common error path, which also stops the event
                    // server.
                    Debug.traceLog(ctx, TAG, "changeRequest()/ EXCLUSIVE_ERROR");
                    errorInResponseRequest(result);
                } else if (result.getResult() == 1) {
                    // Result 1 is reported as a cancellation with code 4 rather than as an error.
                    Debug.traceLog(ctx, TAG, "changeRequest()/ CANCEL");
                    callback.sendMessage(callback.obtainMessage(4,
                            result.getString()));

                } else {
                    errorInResponseRequest(result);

                }

                // Every branch, the error branches included, ends with a release.
                releaseRequest();

            }
        });

        // Reset before sending so amounts from a previous transaction cannot carry into
        // getRestToPay or inventoryDiferenciel.
        this.amountToPay = amount;
        this.amountPieceInserted = 0f;
        this.pieceInserted = null;

        request = new ChangeRequest(ipAddress, amount, registerCallback);

        openResquest();

    }

    /**
     * Occupies the device on the current session and, on success, sends the pending request with
     * that id. The pending request is used without a null check, so it must be set first:
     * openResquest calls this only when request is set, and adjustTimeHour assigns it just before.
     * On failure isOccupy is cleared, the error is reported and the pending request is not sent.
     */
    public void occupyRequest() {

        Debug.d(TAG, "occupyRequest() is called");

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new OccupyResponse(ctx, soapObject);

                Debug.d(TAG, "occupyRequest() result.isSuccess() = " + result.isSuccess());

                if (result.isSuccess()) {

                    isOccupy = true;

                    request.createSoapObject(sessionID);
                    request.sendRequest();

                } else {

                    isOccupy = false;
                    errorInResponseRequest(result);

                }

            }
        });

        Request occupyRequest = new OccupyRequest(ipAddress, registerCallback);
        occupyRequest.createSoapObject(sessionID);
        occupyRequest.sendRequest();

    }

    /**
     * Releases the current session. Success clears the collect cassettes' added-piece counts and
     * isOccupy, then posts 3. On failure the error is reported and isOccupy keeps its value.
     */
    public void releaseRequest() {

        Debug.d(TAG, "releaseRequest() is called");

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {
                Debug.d(TAG, "releaseRequest onValid");
                Response result = new ReleaseResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    for (StackerCollect s : stackerCollect) {
                        s.resetPieceAdded();

                    }

                    isOccupy = false;
                    callback.sendMessage(callback.obtainMessage(3, result.getString()));
                } else {

                    errorInResponseRequest(result);

                }

            }
        });

        Request releaseRequest = new ReleaseRequest(ipAddress, registerCallback);
        releaseRequest.createSoapObject(sessionID);
        releaseRequest.sendRequest();

    }

    /**
     * Counters are cleared before the request is queued, so pieces added during replenishment
     * start from zero; success posts 7, then release.
     */
    public void startReplenishmentFromEntranceRequest() {

        for (StackerCollect s : stackerCollect) {
            s.resetPieceAdded();
        }

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new StartReplenishmentFromEntranceResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    callback.sendMessage(callback.obtainMessage(7
                            , result.getString()));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new StartReplenishmentFromEntranceRequest(ipAddress, registerCallback);

        openResquest();

    }

    /**
     * Ends replenishment. This request also receives sessionID at construction, which is the id
     * held before the open below runs. Success posts 8 with the per-denomination counts of pieces
     * added and the response's toString text, then release.
     */
    public void endReplenishmentFromEntranceRequest() {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new EndReplenishmentFromEntranceResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    Bundle bundle = new Bundle();

                    Map<DenominationGlory, Integer> listDenominationRecharged = ((EndReplenishmentFromEntranceResponse) result).getPieceInserted();

                    bundle.putString("msg", result.toString());
                    // The cast requires that the response returns a HashMap.
                    bundle.putSerializable("list_denomination_recharged", (HashMap<DenominationGlory, Integer>) listDenominationRecharged);
                    callback.sendMessage(callback.obtainMessage(8
                            , bundle));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new EndReplenishmentFromEntranceRequest(ipAddress, sessionID, registerCallback);

        openResquest();

    }

    /**
     * Requests device status, only once a session id exists. Success posts 1 and moves on to
     * inventoryRequest, which handles the release; a failure here does not release.
     */
    public void getStatus() {

        if (sessionID != null && !sessionID.isEmpty()) {

            Handler registerCallback = new Handler(new HandlerFCC() {

                @Override
                public void onError(String error) {

                    errorNotInternetRequest();

                }

                @Override
                public void onValid(SoapObject soapObject) {

                    GetResponse result = new GetResponse(ctx, soapObject);

                    if (result.isSuccess()) {

                        callback.sendMessage(callback.obtainMessage(1, result.getString()));
                        inventoryRequest();

                    } else {

                        errorInResponseRequest(result);

                    }

                }
            });

            // When a session is already occupied, the status is sent on it directly; otherwise it
            // overwrites any pending request, then reopens. On success the inventory request
            // follows on the same occupied session.
            if (isOccupy) {

                Request statusRequest = new GetStatus(ipAddress, registerCallback);
                statusRequest.createSoapObject(sessionID);
                statusRequest.sendRequest();

            } else {

                request = new GetStatus(ipAddress, registerCallback);

                openResquest();

            }

        }

    }

    /**
     * Stops the event server and sets it to null, so the next openResquest builds a new one and
     * both event registration methods do nothing meanwhile.
     */
    public void stopTcp() {

        if (connectTask != null) {

            connectTask.stop();
            connectTask = null;

        }

    }

    /**
     * Bans the given denominations. The copy fixes the list that is saved and reported on success
     * to its contents at call time, while the request itself receives the caller's list. Success
     * saves the copy as the banned set in preferences and posts 11 with it, then release.
     */
    public void disableDenomRequest(List<DenominationGlory> listBannedPiece) {

        final List<DenominationGlory> copyListToBan = new ArrayList<>(listBannedPiece);

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new DisableDenomResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) copyListToBan);
                    preferenceManagerGlory.updatePreference(copyListToBan);
                    callback.sendMessage(callback.obtainMessage(11, bundle));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new DisableDenomRequest(ipAddress, registerCallback, listBannedPiece);

        openResquest();

    }

    /**
     * Re-enables denominations. On success, stored banned entries whose value matches an
     * authorized one are removed, and the rest is saved and posted with code 10; release follows
     * either way. Matching uses getValue only.
     */
    public void enableDenomRequest(List<DenominationGlory> listAuthorizedPiece) {

        final List<DenominationGlory> copyListToAuthorized = new ArrayList<>(listAuthorizedPiece);

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new EnableDenomResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    List<DenominationGlory> listCurrentPiece = preferenceManagerGlory.getListPieceToBan();

                    for (Denomination d1 : copyListToAuthorized) {

                        for (int i = 0; i < listCurrentPiece.size(); i++) {

                            if (((Denomination) listCurrentPiece.get(i)).getValue() == d1.getValue()) {
                                listCurrentPiece.remove(i);
                            }

                        }

                    }

                    Bundle bundle = new Bundle();

                    // The cast requires that getListPieceToBan returns an ArrayList.
                    bundle.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) listCurrentPiece);
                    preferenceManagerGlory.updatePreference(listCurrentPiece);
                    callback.sendMessage(callback.obtainMessage(10, bundle));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new EnableDenomRequest(ipAddress, registerCallback, listAuthorizedPiece);

        openResquest();

    }

    /**
     * Returns the field itself, so callers work on the same stackers that changeRequest sums.
     */
    @Override
    public List<Stacker> getStackers() {
        return inventory;
    }

    @Override
    public StackerCollect[] getStackerCollect() {
        return stackerCollect;
    }

    /**
     * Logs the status at error level and forwards it with its action code as message 25.
     */
    @Override
    public void showStatus(int actionStatus, String status) {
        Log.e(TAG, status);

        Bundle bundle = new Bundle();
        bundle.putInt("type_status", actionStatus);
        bundle.putString("message", status);

        callback.sendMessage(callback.obtainMessage(25, bundle));

    }

    @Override
    public void pieceInserted(List<DenominationGlory> pieceInerted) {


    }

    /**
     * Uses code 1 with an empty text, the same code a successful status poll posts.
     */
    @Override
    public void showStatusStacker() {

        callback.sendMessage(callback.obtainMessage(1, ""));

    }

    /**
     * Collects the given denominations and on success posts code 24. The message holds what was
     * collected and the quantity each matching stacker holds at the moment the response is
     * handled. Stackers are matched by denomination value, taking the first match for each
     * denomination; a denomination with no matching stacker adds nothing.
     */
    public void collectVerificationRequest(List<Denomination> listDenomToCollect) {

        List<Stacker> listToEmpty = new ArrayList<>();

        for (Denomination d1 : listDenomToCollect) {

            for (Stacker s2 : getStackers()) {

                if (s2.getDenomination().getValue() == d1.getValue()) {
                    listToEmpty.add(s2);
                    break;
                }

            }

        }

        // Snapshot of the matched stackers, read later inside the response handler.
        final List<Stacker> copyStackerFlaged = new ArrayList<>(listToEmpty);

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                CollectResponse result = new CollectResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    Map<DenominationGlory, Integer> listDenominationCollected = result.getListDenominationCollected();
                    float totalDenominationCollected = result.getTotal();

                    Bundle b = new Bundle();
                    b.putSerializable("list_denomination_collected", (HashMap<DenominationGlory, Integer>) listDenominationCollected);
                    b.putFloat("total_denomination_collected", totalDenominationCollected);

                    HashMap<DenominationGlory, Integer> listDenominationBeforeCollect = new HashMap<>();

                    for (Stacker stacker : copyStackerFlaged) {
                        // RECUPERATION STATUS AVANT LA FIN

                        listDenominationBeforeCollect.put(new DenominationGlory(stacker.getDenomination()), stacker.getQuantityDenomination());

                    }

                    b.putSerializable("list_denomination_before_collect", listDenominationBeforeCollect);

                    callback.sendMessage(callback.obtainMessage(24, b));

                } else if (result.isCollectDenominaitonFull()) {

                    // A full collection cassette is posted as code 21 with an empty bundle instead
                    // of an error, so the event server keeps running.
                    Bundle b = new Bundle();
                    callback.sendMessage(callback.obtainMessage(21, b));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new CollectRequest(ctx, ipAddress, registerCallback, listDenomToCollect);

        // The model's name picks the CI-5 variant; the flag must be set before openResquest, since
        // occupyRequest later builds and sends this same object.
        if (coinAcceptorModel.toString().equals("CI-5")) {

            ((CollectRequest) request).setCI5(true);

        } else {

            ((CollectRequest) request).setCI5(false);

        }

        openResquest();

    }

    /**
     * Same flow as collectVerificationRequest, but with a count for each denomination; success
     * posts 14 without the stacker quantities.
     */
    public void collectRequest(Map<Denomination, Integer> listDenomToCollect) {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                CollectResponse result = new CollectResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    Map<DenominationGlory, Integer> listDenominationCollected = result.getListDenominationCollected();
                    float totalDenominationCollected = result.getTotal();

                    Bundle b = new Bundle();

                    b.putSerializable("list_denomination_collected", (HashMap<DenominationGlory, Integer>) listDenominationCollected);
                    b.putFloat("total_denomination_collected", totalDenominationCollected);

                    callback.sendMessage(callback.obtainMessage(14, b));

                } else if (result.isCollectDenominaitonFull()) {

                    Bundle b = new Bundle();
                    callback.sendMessage(callback.obtainMessage(21, b));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new CollectRequest(ctx, ipAddress, registerCallback, listDenomToCollect);

        if (coinAcceptorModel.toString().equals("CI-5")) {

            ((CollectRequest) request).setCI5(true);

        } else {

            ((CollectRequest) request).setCI5(false);

        }

        openResquest();

    }

    /**
     * Locks the given unit; success posts 17 with the localized door-locked text, then release
     * runs in both cases.
     */
    public void lockUnit(int unit) {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new LockUnitResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    String msg = ctx.getResources().getString(R.string.door_locked);

                    callback.sendMessage(callback.obtainMessage(17, msg));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new LockUnitRequest(ipAddress, unit, registerCallback);

        openResquest();

    }

    /**
     * Unlocks the given unit; success posts 18 with the localized door-unlocked text, then release
     * runs in both cases.
     */
    public void unlockUnit(int unit) {

        Handler registerCallback = new Handler(new HandlerFCC() {

            @Override
            public void onError(String error) {

                errorNotInternetRequest();

            }

            @Override
            public void onValid(SoapObject soapObject) {

                Response result = new UnlockUnitResponse(ctx, soapObject);

                if (result.isSuccess()) {

                    String msg = ctx.getResources().getString(R.string.door_unlock);

                    callback.sendMessage(callback.obtainMessage(18, msg));

                } else {

                    errorInResponseRequest(result);

                }

                releaseRequest();

            }
        });

        request = new UnlockUnitRequest(ipAddress, unit, registerCallback);

        openResquest();

    }

    /**
     * Posts the received lists under code 9 with the fixed text inventory_request; the casts
     * require both lists to be ArrayLists.
     */
    @Override
    public void updateInventory(String msg, List<Stacker> listDenomination, List<StackerCollect> listCassetteCollection) {

        Bundle message = new Bundle();
        message.putString("msg", "inventory_request");
        message.putParcelableArrayList("listDenomination", (ArrayList<? extends Parcelable>) listDenomination);
        message.putParcelableArrayList("listCassetteCollection", (ArrayList<? extends Parcelable>) listCassetteCollection);

        callback.sendMessage(callback.obtainMessage(9, message));

    }

    /**
     * Flattens the per-denomination piece lists of all collect cassettes into one new list, in
     * cassette order.
     */
    public List<StackerCollect.DenominationInStacker> getPieceInserted() {

        List<StackerCollect.DenominationInStacker> pieceInserted = new ArrayList<>();

        for (StackerCollect stackerCollect : this.stackerCollect) {

            pieceInserted.addAll(stackerCollect.getPieceForDenomination());

        }

        return pieceInserted;

    }

    /**
     * Inserted total from the last change response with result 100 or 13; changeRequest sets it to
     * zero when a new change starts.
     */
    public float getAmountPieceInserted() {
        return amountPieceInserted;
    }

    @Override
    public boolean getIsIdle() {
        return isIdle;
    }

    @Override
    public void setIsIdle(boolean isIdle) {
        this.isIdle = isIdle;
    }

    /**
     * A lost connection is handled like a transport failure: error 23 is posted and the event
     * server stops.
     */
    @Override
    public void isDeconnected() {
        ControllerGlory.this.errorNotInternetRequest();

    }

    @Override
    public void cassetteInserted() {
        // Posts code 19 with the localized cassette-inserted text.
        callback.sendMessage(callback.obtainMessage(19, ctx.getResources().getString(R.string.cassette_inserted)));

    }

    /**
     * Removal and insertion both post code 20 with the cassette; only the boolean flag tells them
     * apart.
     */
    @Override
    public void cassetteInventoryOnRemoval(StackerCollect stackerCollect) {
        Bundle msg = new Bundle();
        msg.putParcelable("cassette_collection", stackerCollect);
        msg.putBoolean("cassette_collection_on_insertion", false);
        callback.sendMessage(callback.obtainMessage(20, msg));

    }

    @Override
    public void cassetteInventoryOnInsertion(StackerCollect stackerCollect) {
        Bundle msg = new Bundle();
        msg.putParcelable("cassette_collection", stackerCollect);
        msg.putBoolean("cassette_collection_on_insertion", true);
        callback.sendMessage(callback.obtainMessage(20, msg));

    }

    /**
     * Amount still owed: amountToPay minus everything counted in the collect cassettes. With 10 to
     * pay and cassettes at 3.5 and 2, it returns 4.5; when more than the amount has been counted,
     * the result is negative.
     */
    public float getRestToPay() {
        float amountInCollect = 0f;

        for (StackerCollect sc : stackerCollect) {

            amountInCollect += sc.getTotalInStackerCollect();

        }

        return amountToPay - amountInCollect;

    }

    /**
     * Posts error 99 with localized text, the device's error code and an animation URL whose fixed
     * host part is replaced with the configured device address.
     */
    @Override
    public void errorOccurs(String exclusiveError, String urlOfGif) {

        Bundle message = new Bundle();

        message.putInt("TypeError", 99);
        message.putString("TypeErrorMessage", ctx.getResources().getString(R.string.exclusive_error));
        message.putString("errorCode", exclusiveError);
        message.putString("urlOfGif", urlOfGif.replace("192.168.0.25", ipAddress));
        callback.sendMessage(callback.obtainMessage(-99, message));

    }

    /**
     * Posts code 23 with amountToRefund computed as montantRebut minus amountToPay: with
     * montantRebut 12 and amountToPay 10 it is 2. The message also carries the inserted and
     * device-refunded totals from the last change response.
     */
    @Override
    public void inventoryDiferenciel(float montantRebut) {
        float amountToRefund = montantRebut - amountToPay;

        Bundle message = new Bundle();
        message.putFloat("amountToRefund", amountToRefund);
        message.putFloat("amount", amountToPay);
        message.putFloat("amountInserted", amountPieceInserted);
        message.putFloat("refundByCoinAcceptor", amountRefund);

        callback.sendMessage(callback.obtainMessage(23, message));
    }

}
