package com.solralio.payment_sdk;

/**
 * Crypto interface of the SDI, handed out by SdiManager.getCrypto and implemented by the native side.
 */
public abstract class SdiCrypto {}
