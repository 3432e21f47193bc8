package com.solralio.payment_sdk;

/**
 * Card detection interface of the SDI, handed out by SdiManager.getCardDetect and implemented by the native side.
 */
public abstract class SdiCardDetect {}
