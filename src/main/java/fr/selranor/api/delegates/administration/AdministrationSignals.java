/*
 * Builds one remote-call message per cash-recycler event as a JSON string and hands it to
 * ApiManager.onMessage. Every message has the same envelope: the function name, a fresh random
 * UUID as job_id, a params object, and the session id read from HandShakeDelegate at call time.
 * List parameters are turned into JSON by getJsonForAmountList, which calls each element's own
 * toJson. Both that output and status.toJson() are placed inside braces, so each toJson must yield
 * the body of an object without its outer braces. A ServerException is passed to its handle()
 * method, and the signal is not sent again.
 */
package fr.selranor.api.delegates.administration;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.CurrencyAmount;
import fr.selranor.generated.structure.NumericStatus;

import java.util.ArrayList;
import java.util.UUID;

/**
 * This class exists in order to send signals for administration control panel.
 * <br>
 * The signals are those of the ApiManager.crCashRecycler namespace.
 */
public class AdministrationSignals {

    /**
     * Sending refill signal.
     *
     * @param amounts Currencies : List of Amounts
     * @param status  Current status
     */
    public static void sendRefillSignal(ArrayList<Amount> amounts, NumericStatus status) {
        // An empty amounts list gives "amounts":[], because the helper returns an empty string for
        // it.
        try {
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalRefilled\",\"job_id\":\"%s\",\"params\":{\"amounts\":[%s],\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            getJsonForAmountList(amounts),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Sending pickup signal.
     *
     * @param left       List of Amounts
     * @param dispensing List of Amounts to dispense
     * @param status     Current status
     */
    public static void sendPickupSignal(ArrayList<Amount> left, ArrayList<CurrencyAmount> dispensing, NumericStatus status) {
        // left and dispensing hold different element types, Amount and CurrencyAmount; the
        // reflective helper serves both.
        try {
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalPickedUp\",\"job_id\":\"%s\",\"params\":{\"amounts\":[%s],\"to_dispense\":[%s],\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            getJsonForAmountList(left),
                            getJsonForAmountList(dispensing),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Sending refund signal.
     *
     * @param operationId Origin of the refund
     * @param left        List of Amounts
     * @param dispensing  List of Amounts to dispense
     * @param status      Current status
     */
    public static void sendRefundSignal(String operationId, ArrayList<Amount> left, ArrayList<CurrencyAmount> dispensing, NumericStatus status) {
        try {
            // The refund message is the only one with an origin field, which holds operationId as
            // a JSON string.
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalRefunded\",\"job_id\":\"%s\",\"params\":{\"origin\":\"%s\",\"amounts\":[%s],\"to_dispense\":[%s],\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            operationId,
                            getJsonForAmountList(left),
                            getJsonForAmountList(dispensing),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Sending replenishment signal.
     *
     * @param amounts Currencies : List of Amounts
     * @param status  Current status
     */
    public static void sendReplenishmentSignal(ArrayList<Amount> amounts, NumericStatus status) {
        try {
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalReplenishment\",\"job_id\":\"%s\",\"params\":{\"amounts\":[%s],\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            getJsonForAmountList(amounts),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Sending transfer signal.
     *
     * @param amounts Currencies : List of Amounts
     * @param status  Current status
     */
    public static void sendTransferSignal(ArrayList<Amount> amounts, NumericStatus status) {
        try {
            // Same params shape as the refill and replenishment signals; only the function name
            // differs.
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalTransferred\",\"job_id\":\"%s\",\"params\":{\"amounts\":[%s],\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            getJsonForAmountList(amounts),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Sending ejection signal.
     *
     * @param amounts          Currencies : List of Amounts
     * @param cassetteLocation Location of the cassette
     * @param status           Current status
     */
    public static void sendEjectionSignal(ArrayList<Amount> amounts, CassetteLocation cassetteLocation, NumericStatus status) {
        try {
            // location is written with %d as a bare number, so getValue must return an integral
            // type or String.format throws IllegalFormatConversionException.
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalEjected\",\"job_id\":\"%s\",\"params\":{\"amounts\":[%s],\"location\":%d,\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            getJsonForAmountList(amounts),
                            cassetteLocation.getValue(),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Sending released signal.
     *
     * @param toDispense Currencies : List of Amounts to dispense
     * @param status     Current status
     */
    public static void sendReleasedSignal(ArrayList<CurrencyAmount> toDispense, NumericStatus status) {
        try {
            // Carries only to_dispense and status, with no amounts field.
            ApiManager.getInstance().onMessage(
                    String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalReleased\",\"job_id\":\"%s\",\"params\":{\"to_dispense\":[%s],\"status\":{%s}},\"session_id\":\"%s\"}}",
                            UUID.randomUUID().toString(),
                            getJsonForAmountList(toDispense),
                            status.toJson(),
                            HandShakeDelegate.getSessionId()));
        } catch (ServerException e) {
            e.handle();
        }
    }

    /**
     * Wraps each element's toJson output in braces and joins the pieces with commas. For two
     * elements whose toJson yields A and B, the result is {A},{B}, and an empty list gives an
     * empty string.
     */
    private static String getJsonForAmountList(ArrayList<?> listToReport) {
        StringBuilder builder = new StringBuilder();
        // A null list throws NullPointerException here, which the callers' ServerException
        // handlers do not catch.
        if (listToReport.size() > 0) {
            boolean first = true;
            for (Object data : listToReport) {
                if (!first) {
                    builder.append(",");
                }
                first = false;
                builder.append("{");
                // A null element still produces {}, so the number of entries always equals the
                // list size.
                if (data != null) {
                    try {
                        // getDeclaredMethod finds only methods declared on the element's own
                        // runtime class. A toJson that is inherited, or one that cannot be called
                        // from here, throws; the error is logged and the entry stays {}.
                        builder.append(data.getClass().getDeclaredMethod("toJson").invoke(data));
                    } catch (Exception ignored) {
                        Log.error("EXCEPTION ON GENERATING JSON FOR LIST OF STRUCTURES : " + data.getClass().getName());
                    }
                }
                builder.append("}");
            }
        }
        return builder.toString();
    }
}
