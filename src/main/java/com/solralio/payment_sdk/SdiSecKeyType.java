package com.solralio.payment_sdk;

/**
 * Declaration order fixes ordinal(): INVALID_E is 0, TMK 1 and DIRECT_AUTHEX_SYSK 32, so inserting
 * or moving a constant renumbers every one after it. The // group headings are plain comments and
 * leave no gaps; MVK, for example, is simply 20. Constants marked not supported still occupy an
 * ordinal.
 */
public enum SdiSecKeyType {
    //	General Key Types
    /**
     * not supported key type (bad default)
     */
    INVALID_E,
    /**
     * TMK uses key fields: index
     */
    TMK,
    /**
     * PPK uses key fields: index
     */
    PPK,
    /**
     * MGK (master global key) saReserved1 = counter (1-5)
     */
    MGK,
    /**
     * DEK
     */
    DEK,
    /**
     * TCU_PK uses key fields: index
     */
    TCU_PK,
    /**
     * not supported
     */
    SPONSOR_PK,
    /**
     * not supported
     */
    SPONSOR_MK,
    /**
     * not supported
     */
    SPONSOR_KI,
    /**
     * not supported
     */
    SEC_ACQ_KI,
    /**
     * acquirer master keys
     */
    ACQUIRER_MK,
    /**
     * secure session master keys
     */
    SEC_ACQ_MK,
    /**
     * not supported
     */
    ACQ_SESSION_KEYS,
    //	EMV specific key types
    /**
     * EmvKeyPair.hcAppIAK inEccGroup = 0x0001;
     */
    ENC_KI_FMT_0,
    /**
     * EmvKeyPair.hcAppIAK inEccGroup = 0x0002;
     */
    ENC_KI_FMT_1,
    /**
     * EmvKeyPair.hcAppIAK inEccGroup = 0x0003;
     */
    ENC_KI_FMT_2,
    /**
     * EmvKeyPair.hcAppPPID inEccGroup = 0x0001;
     */
    ENC_PPID,
    /**
     * EmvKeyPair.hcAppPPID inEccGroup = 0x0002;
     */
    ENC_PPASN,
    /**
     * EmvKeyPair.hcAcquirerKI inEccGroup = 0x0000; EmvKeyPair.dataSet = 0;
     */
    KVC_KIA,
    /**
     * EmvKeyPair.hcAcquirerKI inEccGroup = 0x0001; EmvKeyPair.dataSet = 0;
     */
    KVC_KEK1,
    /**
     * EMV : SetMasterVisa
     */
    MVK,
    //	Custom APPS/control
    /**
     * EMV : SetDefaultDol
     */
    DDK,
    /**
     * EMV : SetKeyEncKey
     */
    KEK,
    /**
     * DUKPT key tree
     */
    DUKPT,
    /**
     * EMV : EMV alternative: SetCert crypto-service:
     * 1) use SET6.1 SetKeyEncKey to submit pub.key for the certificate
     * 2) call SetCert to submit certificate
     */
    CERT,
    /**
     * Directly unseal to Master Key
     */
    DIRECT_MK_PLAIN,
    /**
     * Directly unseal to Master Key
     */
    DIRECT_MK_ENC,
    /**
     * Directly unseal to sysK (scAge = E_ACCOUNTS)
     */
    DIRECT_SYSK_PLAIN,
    /**
     * Directly unseal to sysK (scAge = E_ACCOUNTS)
     */
    DIRECT_SYSK_ENC,
    /**
     * Delete all */
    DELETE_ALL_KEYS,
    /**
     * Delete single sysK */
    DELETE_SYS_KEY,
    /**
     * Special type to unseal an ENCRYPTED secret AuthExK to any
     * scAge = E_ACCOUNTS slot
     */
    DIRECT_AUTHEX_ENC,
    /**
     * Special type to unseal an SYSK secret AuthExK
     * (sealed with one of sysK keys)
     * scAge = E_ACCOUNTS slot
     */
    DIRECT_AUTHEX_SYSK;
}
