/*
 * Adapts an IdentifierFirstSignInFragment to the Google SSO resource's client interface, and each
 * property reads through the initializer's fragment on every access, so the values follow the
 * fragment's current state. When initialization fails, the exception is first sent as a local
 * failure broadcast and then shown in an alert dialog. Both steps go through the fragment's
 * activity interaction and are skipped when it is null.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import android.content.Intent
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback
import androidx.fragment.app.FragmentActivity
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.resource.GoogleSSOResource
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction

/**
 * A [GoogleSsoClient] that relays method calls to an [IdentifierFirstSignInFragment] instance via its outer instance.
 *
 * @constructor Create Google SSO client
 * @param [outer] The [GoogleSsoResourceInitializer] instance that initializes this [GoogleSsoClient].
 */
class GoogleSsoClient(private val outer: GoogleSsoResourceInitializer):
    GoogleSSOResource.IGoogleSSOClient {

    /**
     * A new callback object is built on every read, and it only logs the navigation events it
     * receives.
     */
    override val customTabsCallback: CustomTabsCallback
        get() = object: CustomTabsCallback() {
            override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                Logger.getInstance().logDebug("navigationEvent=$navigationEvent")
            }
        }

    override val authorizationClientActivityInteraction: AuthorizationClientActivityInteraction?
        get() = outer.fragment.authorizationClientActivityInteraction

    override val activity: FragmentActivity? get() = outer.fragment.activity

    /**
     * The broadcast and the dialog carry the same exception, once as an Intent extra and once as a
     * serializable Bundle argument.
     */
    override fun onGoogleSSOInitializationFailure(exception: Exception) {
        val onSignInFailureIntent = Intent("ACTION_ON_SIGN_IN_FAILURE")
        onSignInFailureIntent.putExtra("KEY_EXCEPTION", exception)

        with (outer.fragment.authorizationClientActivityInteraction) {
            this?.sendLocalBroadcast(onSignInFailureIntent)
        }

        val alertDialogArgs = Bundle()
        alertDialogArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure)
        alertDialogArgs.putString(
            "ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE",
            outer.fragment.getString(R.string.webview_error_message_text),
        )
        alertDialogArgs.putSerializable("ARG_ALERT_EXCEPTION_OBJECT", exception)

        // Reads the same fragment interaction as the broadcast above, here through this class's
        // own getter.
        with (authorizationClientActivityInteraction) {
            this?.presentAlertDialog(
                alertDialogArgs,
                null,
                "UnableToSignInAlertDialog",
            )
        }
    }
}
