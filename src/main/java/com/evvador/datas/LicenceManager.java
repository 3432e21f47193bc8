package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;

/**
 * The modules the account's licence holds, read from the account (its licence level, activation
 * and expiry). Nothing is held without an active, unexpired account: a "basic" (free) licence
 * holds none of these modules and one printer, a "backoffice" licence only the back office, any
 * other level of a paid till licence holds them all.
 */
public class LicenceManager {

    public static final String LEVEL_BASIC = "basic";
    public static final String LEVEL_BACKOFFICE = "backoffice";

    /**
     * The level of the account's licence while it is in force (account active and not expired),
     * else null.
     */
    private static String levelInForce() {
        try {
            MerchantAccount account = MerchantAccount.Companion.getInstance();
            if (account.getActivate() < 2 || Tools.isExpired())
                return null;
            String level = account.getLicence().getLevel();
            return level == null || level.trim().isEmpty() ? null : level;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hasTillLicence() {
        String level = levelInForce();
        return level != null && !LEVEL_BASIC.equals(level) && !LEVEL_BACKOFFICE.equals(level);
    }

    public static boolean hasStatisticAccess(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasStockMangement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasBackOfficeManagement(Context ctx) {
        return hasTillLicence() || LEVEL_BACKOFFICE.equals(levelInForce());
    }

    public static boolean hasRoomPlanMangement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasMailTicketsAccess(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasSplitNoteManagement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasCreditManagement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasAdvancePaymentManagement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasAssetManagement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasPrepareManagement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasCashFlowManagement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasJoinNoteMangement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasTicketNoPriceMangement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasNotePictureMangement(Context ctx) {
        return hasTillLicence();
    }

    public static boolean hasMultiposManagment(Context ctx) {
        return hasTillLicence();
    }

    /**
     * How many printers the licence allows: none without a licence in force, one on the basic
     * licence.
     */
    public static int getPrintersMax(Context ctx) {
        if (hasTillLicence())
            return Integer.MAX_VALUE;
        return LEVEL_BASIC.equals(levelInForce()) ? 1 : 0;
    }

    /**
     * Whether the free (basic) licence may be offered to this account: not when it is already on
     * it. The switch itself is made by the back office (SwitchLicenceDialog).
     */
    public static boolean enableFreeMode(Context ctx) {
        try {
            return !LEVEL_BASIC.equals(MerchantAccount.Companion.getInstance().getLicence().getLevel());
        } catch (Exception e) {
            return false;
        }
    }
}
