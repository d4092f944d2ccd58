/*
 * Launches the Google sign-in URL, built by the client's configuration, in a custom tab, falling
 * back to an ACTION_VIEW intent. warmUpChromeTab binds the custom tabs service and, once
 * connected, warms it up and stores a session; signInWithGoogle uses that session when it is
 * present. unbindCustomTabsService releases the binding and clears both fields, so it pairs with a
 * successful warm-up. Failures while binding or unbinding are only logged; failures while signing
 * in are logged and also passed to the client.
 */
package com.intuit.spc.authorization.resource

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.FragmentActivity
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import java.util.UUID

/**
 * "Sign in with Google": opens the identity server's Google sign-in page in a custom tab (a browser when no
 * custom-tab browser is there). The page returns to the app through the redirect `intu<assetId>://.../nativeredirect/v1`.
 */
class GoogleSSOResource(private val client: IGoogleSSOClient) {

    interface IGoogleSSOClient {
        val customTabsCallback: CustomTabsCallback
        val authorizationClientActivityInteraction: AuthorizationClientActivityInteraction?
        val activity: FragmentActivity?
        fun onGoogleSSOInitializationFailure(exception: Exception)
    }

    private var connection: CustomTabsServiceConnection? = null
    /**
     * Set asynchronously in onCustomTabsServiceConnected and cleared on disconnect, so it may
     * still be null right after warmUpChromeTab returns.
     */
    private var session: CustomTabsSession? = null

    /** Starts the custom-tab browser ahead of the tap, when there is one. */
    fun warmUpChromeTab() {
        val activity = client.activity ?: return
        // getPackageName returns null when no installed browser supports custom tabs, and then
        // nothing is bound.
        val packageName = CustomTabsClient.getPackageName(activity, null) ?: return
        val newConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, tabsClient: CustomTabsClient) {
                tabsClient.warmup(0)
                session = tabsClient.newSession(client.customTabsCallback)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                session = null
            }
        }
        try {
            // The connection is kept only if binding returned true, so unbind only targets a
            // connection that was actually bound.
            if (CustomTabsClient.bindCustomTabsService(activity, packageName, newConnection)) {
                connection = newConnection
            }
        } catch (e: Exception) {
            Logger.getInstance().log(e)
        }
    }

    fun unbindCustomTabsService() {
        val activity = client.activity
        connection?.let {
            try {
                activity?.unbindService(it)
            } catch (e: Exception) {
                Logger.getInstance().log(e)
            }
        }
        // Cleared even when unbinding throws, so a later warm-up starts fresh.
        connection = null
        session = null
    }

    /**
     * Opens the Google sign-in page; only while the screen is in the foreground.
     */
    fun signInWithGoogle(resumed: Boolean) {
        if (!resumed) return
        val activity = client.activity ?: return
        try {
            val authorizationClient = client.authorizationClientActivityInteraction?.authorizationClient
                ?: throw IllegalStateException("No authorization client")
            authorizationClient.activateClientBlocking()
            val url = authorizationClient.configurationUtil.getGoogleSignInUrl(
                authorizationClient.offeringId,
                authorizationClient.secureData.clientId,
                authorizationClient.scopes,
                UUID.randomUUID().toString()
            )
            val uri = Uri.parse(url)
            // Without a session, for example before the service connects or when no custom-tab
            // browser exists, the URL opens in whatever app handles ACTION_VIEW.
            if (session != null) {
                CustomTabsIntent.Builder(session).build().launchUrl(activity, uri)
            } else {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        } catch (e: Exception) {
            Logger.getInstance().log(e)
            client.onGoogleSSOInitializationFailure(e)
        }
    }
}
