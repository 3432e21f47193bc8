package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalsavel.android.core.data.result.Result

/**
 * Opens the sign-in pages of the account's OAuth flow: in the app's own container activity, or in
 * a browser (a custom tab when one is available).
 */
internal interface AuthWebLauncher {

    fun launchContainerActivity(activity: Activity, uri: Uri, taskId: String, toolbarColor: Int)

    /** Success(true) when a custom tab opened, Success(false) for a plain browser. */
    fun launchInBrowser(activity: Activity, uri: Uri, toolbarColor: Int): Result<Boolean, Throwable>

    /** Warms the browser up for these pages. */
    fun prepare(vararg uris: Uri)
}

/** Whether Chrome offers its custom tabs service here. */
internal val Context.isCustomTabsSupported: Boolean
    get() = packageManager.queryIntentServices(
        Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.android.chrome"), 0
    ).isNotEmpty()
