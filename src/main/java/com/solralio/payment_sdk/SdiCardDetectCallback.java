package com.solralio.payment_sdk;

/**
 * Card detection callback registered with SdiManager.setCardDetectCallback; implemented by the host.
 */
public abstract class SdiCardDetectCallback {}
