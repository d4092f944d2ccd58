package com.intuit.spc.authorization.handshake.internal

import android.util.Log
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

/**
 * The SDK logger: every message goes to the flight recorder; when logging is enabled, messages at or above the log
 * level also go to logcat and to the app's [Listener].
 */
class Logger private constructor(private val tag: String) {

    enum class LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        SENSITIVE
    }

    interface Listener {
        fun log(logLevel: LogLevel, message: String, error: Throwable?)
    }

    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun setListener(newListener: Listener?) {
        listener = newListener
    }

    fun isLoggable(level: LogLevel): Boolean =
        loggingEnabled && if (level == LogLevel.SENSITIVE) logLevel == LogLevel.SENSITIVE else level.ordinal >= logLevel.ordinal

    fun log(error: Throwable?) {
        write(LogLevel.ERROR, error?.toString() ?: "null", error)
    }

    fun logVerbose(message: String?) = write(LogLevel.VERBOSE, message, null)

    fun logDebug(message: String?) = write(LogLevel.DEBUG, message, null)

    fun logInfo(message: String?) = write(LogLevel.INFO, message, null)

    fun logWarn(message: String?) = write(LogLevel.WARN, message, null)

    fun logError(message: String?) = write(LogLevel.ERROR, message, null)

    fun logSensitive(message: String?) = write(LogLevel.SENSITIVE, message, null)

    fun logMethod() {
        val caller = Thread.currentThread().stackTrace.getOrNull(3)
        write(LogLevel.VERBOSE, caller?.let { "${it.className}.${it.methodName}" }, null)
    }

    private fun write(level: LogLevel, message: String?, error: Throwable?) {
        val text = message ?: "null"
        // Sensitive text stays out of the recorder unless sensitive logging was asked for.
        if (level != LogLevel.SENSITIVE || isLoggable(LogLevel.SENSITIVE)) {
            FlightRecorder.recordLogMessage(level.name, text)
        }
        if (!isLoggable(level)) {
            return
        }
        when (level) {
            LogLevel.VERBOSE -> Log.v(tag, text, error)
            LogLevel.DEBUG -> Log.d(tag, text, error)
            LogLevel.INFO -> Log.i(tag, text, error)
            LogLevel.WARN -> Log.w(tag, text, error)
            LogLevel.ERROR, LogLevel.SENSITIVE -> Log.e(tag, text, error)
        }
        listener?.log(level, text, error)
    }

    companion object {
        private const val DEFAULT_TAG = "AuthorizationClient"

        @Volatile
        private var loggingEnabled = false

        @Volatile
        private var logLevel = LogLevel.WARN

        @Volatile
        private var listener: Listener? = null

        private val instances = HashMap<String, Logger>()

        @JvmStatic
        fun getInstance(): Logger = getInstance(DEFAULT_TAG)

        @JvmStatic
        @Synchronized
        fun getInstance(tag: String): Logger = instances.getOrPut(tag) { Logger(tag) }
    }
}
