/*
 * Routes log calls at five levels through a single optional delegate, tagging each call with the
 * class, method and line of the code that made it. Each public level method funnels into log(),
 * which collects the call-site details from a fresh stack trace and merges in any caller-supplied
 * map before handing everything to the delegate. The delegate is process-wide state set by
 * setDelegate; until it is set, or after it is cleared with null, messages are discarded.
 */
package com.intuit.smartdocs.helpers

import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType

/**
 * LoggerHelper to provide hooking points for logging
 *
 * SDK will use the provided delegate to log based on the level,
 * adding the caller's class, method and line number
 *
 */
internal object LoggerHelper {

    private var loggingDelegate: ILoggingDelegate? = null

    private const val infoLineNumber = "lineNumber"
    const val infoClassName = "className"
    const val infoMethodName = "methodName"

    /** Sets the delegate that receives the log calls. */
    fun setDelegate(delegate: ILoggingDelegate?) {
        this.loggingDelegate = delegate
    }

    fun logFatal(message: String, additionalInfo: Map<String, String>? = null) {
        log(LogLevelType.fatal, message, additionalInfo)
    }

    fun logError(message: String, additionalInfo: Map<String, String>? = null) {
        log(LogLevelType.error, message, additionalInfo)
    }

    fun logWarn(message: String, additionalInfo: Map<String, String>? = null) {
        log(LogLevelType.warn, message, additionalInfo)
    }

    fun logInfo(message: String, additionalInfo: Map<String, String>? = null) {
        log(LogLevelType.info, message, additionalInfo)
    }

    fun logDebug(message: String, additionalInfo: Map<String, String>? = null) {
        log(LogLevelType.debug, message, additionalInfo)
    }

    private fun log(
        logLevelType: LogLevelType,
        message: String,
        additionalInfo: Map<String, String>?
    ) {
        val newAdditionalInfo = getStackTraceInfo(additionalInfo)
        loggingDelegate?.log(logLevelType, message, newAdditionalInfo)
    }

    private fun getStackTraceInfo(otherInfo: Map<String, String>?): Map<String, String>? {
        // Frames from this object and from AnalyticsHelper are skipped, so the first remaining
        // frame is the code that asked to log.
        val el = Throwable().stackTrace.find {
            !(it.className.endsWith("LoggerHelper") || it.className.endsWith("AnalyticsHelper"))
        }
        // For example, a frame whose class is com.a.Foo yields className "Foo"; entries in
        // otherInfo are added afterwards and override these keys on a clash.
        if (el != null) {
            val additionalInfo = hashMapOf(
                infoClassName to el.className.substringAfterLast("."),
                infoMethodName to el.methodName,
                infoLineNumber to el.lineNumber.toString()
            )
            if (!otherInfo.isNullOrEmpty()) additionalInfo.putAll(otherInfo)
            return additionalInfo
        }
        return otherInfo
    }

}
