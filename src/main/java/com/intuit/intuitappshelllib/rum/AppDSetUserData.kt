package com.intuit.intuitappshelllib.rum

/**
 * User data given to the AppDynamics agent; null fields are not sent.
 */
class AppDSetUserData {
    var widgetId: String? = null
    var platform: String? = null
    var appName: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var osVersion: String? = null
    var region: String? = null
    var source: String? = null
    var userId: String? = null
    var realmId: String? = null
    var sku: String? = null
    var offeringId: String? = null
    /**
     * The key type allows null while values must not be null.
     */
    var additionalInfo: Map<String?, String>? = null
}
