package com.solralio.payment_sdk;

/**
 * Encryption (VCL) interface of the SDI, handed out by SdiManager.getVcl and implemented by the native side.
 */
public abstract class SdiVcl {}
