/*
 * Holds the int codes that tell one request apart from another when its result or permission
 * answer comes back, grouped by payment terminal, account flows, pickers and permissions. All
 * values in the class are distinct, and every value fits in 16 bits, the range androidx's
 * FragmentActivity accepts for request codes.
 */
package com.evvador.manager;

public class RequestCodeManager {

    /**
     * Payment terminal codes from 2566 to 2572, one per action. A callback tells results apart
     * only by this number, so a new code must not reuse a value.
     */
    public static final int VOID_WITH_MYPOS_INTENT_CODE = 2566;
    public static final int REFUND_WITH_MYPOS_INTENT_CODE = 2567;
    public static final int PAY_WITH_MYPOS_INTENT_CODE = 2568;
    public static final int PAY_WITH_MYPOS_GLASS_INTENT_CODE = 2569;
    /**
     * 2572 is listed here ahead of 2570 and 2571; only the values matter, not their order in the
     * class.
     */
    public static final int REFUND_WITH_MYPOS_SLAVE_INTENT_CODE = 2572;
    public static final int PAY_WITH_MYPOS_SLAVE_INTENT_CODE = 2570;
    public static final int PAY_WITH_MYPOS_TWINT_INTENT_CODE = 2571;
    /**
     * NEW and VALID basket codes are 1000 and 2000, well away from the 9xx and 25xx ranges used by
     * the terminals.
     */
    public static final int NEW_ALLIANCE_RESEAUX_BASKET = 1000;
    public static final int VALID_ALLIANCE_RESEAUX_BASKET = 2000;
    public static final int PAY_WITH_PAX_INTENT_CODE = 990;
    public static final int QRCODE_LOGIN_REQUEST = 9301;

    // PAYMENT OPTIONS INTENT CODES
    public static final int PAY_WITH_SUMUP_INTENT_CODE = 986;
    /**
     * Terminal codes 985 to 993 sit next to each other, with login codes 949 and 4444 and the
     * 9505/9506 pair kept apart from that range.
     */
    public static final int PAY_WITH_NEPTING_INTENT_CODE = 987;
    public static final int REFUND_WITH_NEPTING_INTENT_CODE = 988;
    public static final int LOGIN_WITH_NEPTING_INTENT_CODE = 949;
    public static final int LOG_WITH_SUMUP_INTENT_CODE = 985;
    public static final int LOGIN_WITH_SMILE_AND_PAY_INTENT_CODE = 989;
    public static final int PAY_WITH_WORDLINE_INTENT_CODE = 991;
    public static final int REFUND_WITH_WORDLINE_INTENT_CODE = 993;
    public static final int REVERSAL_WITH_WORDLINE_INTENT_CODE = 992;
    public static final int PAY_WITH_ALROTRO_INTENT_CODE = 2222;
    public static final int ZALSAVEL_INTENT_CODE_TRANSCTION = 9505;
    public static final int ZALSAVEL_INTENT_CODE_REFUND = 9506;
    public static final int LOGIN_WITH_ALROTRO_INTENT_CODE = 4444;

    /**
     * Screen codes 9865 to 9871 and 9873 go to editing and picking screens; 9872 is not used here.
     */
    public static final int EDIT_PRODUCT_REQUEST = 9865;
    public static final int PICK_CLIENT_REQUEST = 9866;
    public static final int EDIT_CLIENT_REQUEST = 9867;
    public static final int ACCOUNT_CLIENT_REQUEST = 9868;
    public static final int SUBSCRIPTION_REQUEST = 9869;
    public static final int SPLIT_NOTE_REQUEST = 9870;
    public static final int ALROTRO_PRINT_REQUEST = 9507;
    /**
     * Photo capture and gallery selection use 101 and 100, and speech input uses 102 just above
     * them.
     */
    public static final int TAKE_PHOTO = 101;
    public static final int SELECT_PHOTO = 100;
    public static final int ORDER_PAYMENT_REQUEST = 9873;
    /**
     * The permission request codes 666 to 669 are matched when the permission answer comes back.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 666;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 667;
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 668;
    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 669;
    /**
     * Code 2 is the only one-digit value; it still differs from every other code in the class.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int QRCODE_MULTIPOS_REQUEST = 9302;
    public static final int REQ_CODE_SPEECH_INPUT = 102;
    public static final int EDIT_PAYMENT_TICKET = 9871;
}
