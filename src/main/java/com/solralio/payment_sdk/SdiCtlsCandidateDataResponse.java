package com.solralio.payment_sdk;

/**
 * Candidate data returned by SdiEmvCtls.getCandidateData, built by the native side.
 */
public final class SdiCtlsCandidateDataResponse {}
