// Stand-in for the card reader SDK's entry (com.fenvevo.merchant.reader), not served. Its account
// service is a sign-in service that can't be had: it signs no account in (no tokens, no refund),
// so the SDK is never logged in and a checkout is refused as the SDK refuses it before a login.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.os.Bundle;

public class SumUpAPI {
    private SumUpAPI() {
    }

    public static boolean isLoggedIn() {
        return false;
    }

    public static void logout() {
    }

    /** The access and refresh tokens of this account, or null when the service refuses it. */
    public static String[] requestTokens(String email, String password) {
        return null;
    }

    /** Whether the service refunded this transaction of the account. */
    public static boolean refund(String email, String password, String transactionCode, double amount) {
        return false;
    }

    /** Logs the SDK in with an access token; the answer comes to the activity under requestCode. */
    public static void loginWithToken(Activity activity, String accessToken, int requestCode) {
    }

    public static void prepareForCheckout() {
    }

    /** Starts a checkout of these extras; its result comes to the activity under requestCode. */
    public static void checkout(Activity activity, Bundle payment, int requestCode) {
        throw new IllegalStateException("Not logged in");
    }
}
