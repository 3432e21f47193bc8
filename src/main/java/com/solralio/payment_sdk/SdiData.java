package com.solralio.payment_sdk;

/**
 * Data interface of the SDI, handed out by SdiManager.getData and implemented by the native side.
 */
public abstract class SdiData {}
