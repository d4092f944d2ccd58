/*
 * Process-wide logger that writes shell messages to Timber under a tag, dropping messages below a
 * level that defaults to WARN and falls back to WARN when set to null.
 */
package com.intuit.intuitappshelllib

import timber.log.Timber

/**
 * Shell console log, through Timber, filtered by the level from AppConfig.
 */
object Logger {
    private var logLevel: LogLevel = LogLevel.WARN

    fun setLogLevel(level: LogLevel?) {
        logLevel = level ?: LogLevel.WARN
    }

    /**
     * Compares enum ordinals: with WARN set, logWarn and logError print while logDebug and logInfo
     * are dropped.
     */
    private fun enabled(level: LogLevel) = level.ordinal >= logLevel.ordinal

    @JvmStatic
    fun logDebug(tag: String?, message: String?) {
        // A null tag falls back to "AppShell".
        if (enabled(LogLevel.DEBUG)) Timber.tag(tag ?: TAG).d(message)
    }

    @JvmStatic
    fun logInfo(tag: String?, message: String?) {
        if (enabled(LogLevel.INFO)) Timber.tag(tag ?: TAG).i(message)
    }

    @JvmStatic
    fun logWarn(tag: String?, message: String?) {
        if (enabled(LogLevel.WARN)) Timber.tag(tag ?: TAG).w(message)
    }

    @JvmStatic
    fun logError(tag: String?, message: String?) {
        if (enabled(LogLevel.ERROR)) Timber.tag(tag ?: TAG).e(message)
    }

    private const val TAG = "AppShell"
}
