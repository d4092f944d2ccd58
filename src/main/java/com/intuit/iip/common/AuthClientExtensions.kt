package com.intuit.iip.common

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.AuthorizationClientIntegration

/**
 * The application's default authorization client, resolved on first access; the application
 * must implement AuthorizationClientIntegration.
 */
internal fun Fragment.defaultAuthClient(): Lazy<AuthorizationClient> = lazy {
    (requireActivity().application as AuthorizationClientIntegration).defaultAuthorizationClient
}

/**
 * Same as the Fragment version. The cast throws ClassCastException on first access if the
 * application does not implement the interface.
 */
internal fun Activity.defaultAuthClient(): Lazy<AuthorizationClient> = lazy {
    (application as AuthorizationClientIntegration).defaultAuthorizationClient
}

/**
 * Sends the intent to the app's local broadcast receivers.
 */
internal fun Fragment.sendLocalBroadcast(intent: Intent) {
    // requireContext throws if the fragment is not attached, so call this only while it is
    // attached.
    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
}

internal fun Activity.sendLocalBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}
