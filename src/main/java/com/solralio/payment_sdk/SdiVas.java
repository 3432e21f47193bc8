package com.solralio.payment_sdk;

/**
 * Value-added-services interface of the SDI, handed out by SdiManager.getVas and implemented by the native side.
 */
public abstract class SdiVas {}
