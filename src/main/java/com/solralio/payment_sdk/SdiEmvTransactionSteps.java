package com.solralio.payment_sdk;

/**
 * Steps of an EMV transaction, read and written as an EnumSet on SdiEmvTxn.
 */
public enum SdiEmvTransactionSteps {
    APPLICATION_SELECTION,
    READ_RECORDS,
    CARDHOLDER_VERIFICATION,
    RISK_MANAGEMENT,
    FIRST_GENERATE_AC,
    SECOND_GENERATE_AC
}
