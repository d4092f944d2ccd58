/*
 * Receives cache lifecycle callbacks from the experiment platform client, logs each one through a
 * replaceable logging delegate, and tracks whether the client is usable in isClientOnline. A
 * successful initialization sets the flag true and a refresh failure sets it false, while an
 * initialization failure or a successful refresh leaves it unchanged. Both initialization outcomes
 * also end a performance timer through MetricUtils, each under its own event name. As a singleton
 * object, its state is shared by every caller in the process.
 */
package com.intuit.intuitappshelllib.ixp

import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.identity.exptplatform.android.client.CacheStateChangeListener
import com.intuit.intuitappshelllib.MetricUtils
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate

object DefaultCacheStateChangeListener : CacheStateChangeListener {

	const val TAG = "DefaultCacheStateChangeListener"

	//Listening to some changes in the A/B Test Client and assigning
	//the same values to AppShell library module.

	var loggingDelegate: ILoggingDelegate = DefaultLoggingDelegate()

	/**
	 * Both the getter and the setter lock on this object, so a read on another thread sees the
	 * latest value written by a callback.
	 */
	var isClientOnline: Boolean = false
		get() {
			synchronized(this) {
				return field
			}
		}
		set(value) {
			synchronized(this) {
				field = value
			}
		}

	override fun onCacheInitializationFailure(exception: Exception?) {

		MetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent("IXPABTestFailedToInitialize", "AppShellIXPABTestInstrumentation"))
		// A null exception, or one without a message, puts the text "null" into the logged
		// message.
		loggingDelegate.log(
			level = LogLevelType.error,
			message = "${TAG}:Initialization of caches failed! Error:${exception?.message}",
			tagInfo = mapOf()
		)
	}

	override fun onCacheRefresh() {
		loggingDelegate.log(
			level = LogLevelType.info,
			message = "Refresh of caches succeeded!",
			tagInfo = mapOf()
		)
	}

	override fun onCacheRefreshFailure(exception: Exception?) {
		// Only this callback clears the flag, and only onCacheInitialize sets it back to true.
		isClientOnline = false
		loggingDelegate.log(
			level = LogLevelType.error,
			message = "Refresh of caches failed! Error:${exception?.message}",
			tagInfo = mapOf()
		)
	}

	override fun onCacheInitialize() {
		MetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent("IXPABTestInitialize", "AppShellIXPABTestInstrumentation"))
		isClientOnline = true
		loggingDelegate.log(
			level = LogLevelType.info,
			message = "Initialization of caches succeeded!",
			tagInfo = mapOf()
		)
	}

}
