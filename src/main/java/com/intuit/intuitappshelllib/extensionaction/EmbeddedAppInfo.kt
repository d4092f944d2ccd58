/*
 * Immutable data class that bundles app identity, platform and environment strings with the
 * extension actions the app handles.
 */
package com.intuit.intuitappshelllib.extensionaction

data class EmbeddedAppInfo(
    val appID: String,
    val appVersion: String,
    val extensionActionsHandled: List<ActionsHandled>,
    val platformOS: String,
    val platformVersion: String,
    val env: String,
    val mobileShellVersion: String,
)
