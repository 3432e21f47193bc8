/*
 * Lists the NFC technology choices collected into SdiTecOptions.mNfcTechnology as an EnumSet.
 */
package com.solralio.payment_sdk;

public enum SdiTecNfc {
    A,
    B,
    F_DEP,
    FELICA
}
