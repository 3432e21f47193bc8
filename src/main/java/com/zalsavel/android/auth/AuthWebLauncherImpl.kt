/*
 * Opens an auth URL in a Chrome Custom Tab when Custom Tabs are supported, otherwise in whatever
 * app handles ACTION_VIEW, or starts OAuthActivity as a container. Binding to Chrome's Custom Tabs
 * service warms the browser and can announce URLs likely to be opened. Only a weak reference to
 * the newest binding is kept, and each new warm-up unbinds the previous one first.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri

import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

import com.zalsavel.android.auth.log.Loggable
import com.zalsavel.android.auth.log.Logger
import com.zalsavel.android.auth.log.withStackTrace
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess

import java.lang.ref.WeakReference

/**
 * isCustomTabsSupported is a lambda so that tests can supply the answer instead of querying the
 * context.
 */
internal class AuthWebLauncherImpl(
    override val logger: Logger,
    private val context: Context,
    private val isCustomTabsSupported: () -> Boolean = { context.isCustomTabsSupported }
) : AuthWebLauncher, Loggable {

    override val logTag = "AuthWebLauncherImpl"

    @VisibleForTesting
    internal var connection: WeakReference<CustomTabsServiceConnection>? = null

    // Binds once at construction and unbinds as soon as the service connects, so Chrome gets
    // started without the connection being held.
    init {
        warmUp(onWarmedUp = {
            connection?.get()?.also { unbindService(it) }
        })
    }

    override fun launchContainerActivity(
        activity: Activity,
        uri: Uri,
        taskId: String,
        toolbarColor: Int
    ) {
        activity.startActivity(
            OAuthActivity.intent(
                context = activity,
                url = uri,
                toolbarColor = toolbarColor,
                taskId = taskId
            )
        )
    }

    private fun launchStandardBrowser(
        activity: Activity,
        oAuthUrl: Uri
    ) {
        activity.startActivity(Intent(Intent.ACTION_VIEW).setData(oAuthUrl))
    }

    // Exceptions are swallowed so that unbinding a connection that is no longer bound cannot break
    // a warm-up or launch.
    private fun unbindService(connection: ServiceConnection) {
        try {
            context.unbindService(connection)
        } catch (e: Exception) {
            // do nothing
        }
    }

    // A success of true means a Custom Tab opened and false means the standard browser opened. If
    // the Custom Tab launch throws, the standard browser is tried, and only that second exception
    // is returned as a failure.
    override fun launchInBrowser(
        activity: Activity,
        uri: Uri,
        toolbarColor: Int
    ): Result<Boolean, Throwable> {
        return try {
            info("Launching browser with URI $uri".withStackTrace())
            launchCustomTab(activity, uri, toolbarColor)
        } catch (exception: Exception) {
            try {
                launchStandardBrowser(activity, uri)
                false.asSuccess()
            } catch (exception2: Exception) {
                exception2.asFailure()
            }
        }
    }

    internal fun launchCustomTab(
        activity: Activity,
        uri: Uri,
        toolbarColor: Int
    ): Result<Boolean, Throwable> {
        val usingCustomTabs: Boolean

        if (isCustomTabsSupported()) {
            usingCustomTabs = true

            val colorScheme = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(toolbarColor)
                .setSecondaryToolbarColor(toolbarColor)
                .build()

            val builder = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(colorScheme)
            val customTabsIntent = builder.build()

            customTabsIntent.intent.data = uri
            // Pinning the intent to Chrome makes the launch throw when Chrome cannot handle it,
            // which sends launchInBrowser to its fallback.
            customTabsIntent.intent.setPackage(CHROME_PACKAGE_NAME)

            activity.startActivityForResult(
                customTabsIntent.intent,
                1
            )
        } else {
            usingCustomTabs = false
            launchStandardBrowser(activity, uri)
        }
        return usingCustomTabs.asSuccess()
    }

    // client.newSession may return null, in which case no URL is announced.
    override fun prepare(vararg uris: Uri) {
        warmUp(onWarmedUp = { client ->
            client.warmup(0L)
            val session = client.newSession(null)
            uris.forEach { session?.mayLaunchUrl(it, null, null) }
        })
    }

    internal fun warmUp(onWarmedUp: (CustomTabsClient) -> Unit) {
        if (!isCustomTabsSupported()) {
            return
        }

        // Unbinds the previous connection before replacing it, so at most one connection from this
        // launcher stays bound.
        connection?.get()?.also { unbindService(it) }

        // Hand the bound client to the callback once the Chrome service is connected
        val newConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                onWarmedUp(client)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                connection = null
            }
        }
        // Stored before binding so that callbacks which read the field, such as the one in init,
        // find this connection.
        connection = WeakReference(newConnection)

        // If binding fails, the callback is never invoked.
        CustomTabsClient.bindCustomTabsService(context, CHROME_PACKAGE_NAME, newConnection)
    }

    companion object {

        private const val CHROME_PACKAGE_NAME = "com.android.chrome"

        private const val CUSTOM_TABS_SERVICE_ACTION =
            "android.support.customtabs.action.CustomTabsService"
    }
}
