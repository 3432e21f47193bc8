package com.solralio.payment_sdk;

/**
 * Connection to the terminal handed to PaymentSdkInterface.initializeWithConnection; implemented by the host.
 */
public abstract class ConnectionInterface {}
