/*
 * Mutable holder for one widget performance metric event, exposed as public fields to Java
 * callers. It carries identity, timing and interruption details, and starts with platform, OS
 * version and source already filled in.
 */
package com.intuit.intuitappshelllib.rum

import android.os.Build
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource

class AppDMetricRequest() {
    @JvmField var widgetId: String? = null
    @JvmField var webshellName: String? = null
    @JvmField var widgetVersion: String? = null
    @JvmField var appId: String? = null
    @JvmField var appName: String? = null
    @JvmField var region: String? = null
    @JvmField var appVersion: String? = null
    @JvmField var userId: String? = null
    @JvmField var realmId: String? = null
    @JvmField var sku: String? = null
    @JvmField var offeringId: String? = null
    @JvmField var degraded: Boolean? = null
    /**
     * The interrupt flags and interruptOffset default to false and zero rather than null, so they
     * always have a value.
     */
    @JvmField var hadNetworkInterrupt: Boolean = false
    @JvmField var hadNavigationInterrupt: Boolean = false
    @JvmField var hadBackgroundInterrupt: Boolean = false
    @JvmField var eventType: String? = null
    @JvmField var metricType: String? = null
    @JvmField var hydrationName: String? = null
    @JvmField var durationMilS: Float? = null

    @JvmField var interrupted: Boolean = false
    @JvmField var interruptOffset: Float = 0F
    @JvmField var networkType: String? = null
    @JvmField var startTime: String? = null
    @JvmField var endTime: String? = null
    @JvmField var count: Int? = null
    @JvmField var ciStatus: String? = null

    @JvmField var platform: String? = "Android"
    /**
     * Read from the device once at construction and cannot be reassigned.
     */
    @JvmField val osVersion: String = Build.VERSION.RELEASE
    @JvmField var source: String? = SandboxSource.APP.name
    @JvmField var timerName: String? = null
}
