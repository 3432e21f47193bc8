package com.solralio.payment_sdk;

/**
 * Currency of an amount handed to the terminal (display prompts, EMV configuration and transactions).
 */
public enum SdiCurrency {
    EUR,
    CHF,
    GBP,
    USD
}
