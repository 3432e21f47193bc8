package com.evvador.http;

/**
 * Error codes the API answers in "code" (a refusal is 0 or below) and, by name, in "message".
 */
public class ConstanceError {

    public static final int CODE_ERR_NOT_VALID = -1;
    public static final int CODE_ERR_REFERENCE_USED = -2;
    public static final int CODE_ERR_MAIL_USED = -3;
    public static final int CODE_ERR_PHONE_USED = -4;
    public static final int CODE_ERR_MAIL_NOT_VALID = -5;
    public static final int CODE_ERR_PHONE_NOT_VALID = -6;
    public static final int CODE_ERR_EXPIRED = -7;
}
