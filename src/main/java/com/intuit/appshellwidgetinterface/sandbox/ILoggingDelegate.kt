package com.intuit.appshellwidgetinterface.sandbox

/**
 * Logging delegate. Kotlin, so callers can name the arguments; the map shows in Java as
 * Map<String, Object>.
 */
interface ILoggingDelegate : IDelegate {
    /**
     * tagInfo may be null, and so may its values.
     */
    fun log(level: LogLevelType, message: String, tagInfo: Map<String, @JvmSuppressWildcards Any?>?)
    /**
     * JvmSuppressWildcards keeps List<Throwable> in Java instead of List<? extends Throwable>.
     */
    fun logMultipleThrowables(level: LogLevelType, throwables: List<@JvmSuppressWildcards Throwable>, tagInfo: Map<String, @JvmSuppressWildcards Any?>?)
    fun flush()
    fun registerAppDestinationAlias(name: String)
    fun registerWidgetDestinationAlias(widgetId: String, name: String)
    fun unregisterAppDestinationAlias()
    fun unregisterWidgetDestinationAlias(widgetId: String)
}
