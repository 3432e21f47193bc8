package com.solralio.payment_sdk;

/**
 * EMV transaction type (tag 9C) of a transaction start or a transaction record.
 */
public enum SdiEmvTransaction {
    GOODS_SERVICE,
    CASH,
    CASHBACK,
    REFUND
}
