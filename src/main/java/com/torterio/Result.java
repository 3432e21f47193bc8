package com.torterio;

/**
 * Where Controller hands the outcome of a terminal transaction, on the main thread.
 */
public interface Result {

    /** The terminal accepted: the amount in currency units, its transaction number and card receipt. */
    void payment(float amount, String transactionNumber, String ticketCard);

    /** The terminal refused or abandoned the transaction. */
    void cancel();

    /** The exchange failed (no connection, no or bad answer): an error code and its message. */
    void error(int errorCode, String errorMessage);
}
