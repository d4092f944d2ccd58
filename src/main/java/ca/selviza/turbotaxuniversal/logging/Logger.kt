package ca.selviza.turbotaxuniversal.logging

/**
 * Turbo Tax Universal Logger
 *
 * Guidelines:
 * - log to the server sparingly due to possible high volume of data, rather do so is through console logging.
 * - log to console(debug only) generously, i.e. every important event that needs to be logged.
 */
class Logger {

    /**
     * Log output type
     *
     * @property ALL logs to both console and server
     * @property CONSOLE logs to the console only
     * @property SERVER logs to the server only
     */
    enum class Type {
        ALL,
        CONSOLE,
        SERVER
    }

    /**
     * Log output level
     *
     * In remote logging, the log levels of VERBOSE and INFO are mapped to "info", DEBUG is mapped to "debug", WARNING is mapped to "warn", ERROR is mapped to "error".
     */
    enum class Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    companion object {

        // when set, all logging is skipped
        @JvmStatic
        var skipLogging = false

        /**
         * Verbose
         */
        @JvmStatic
        @JvmOverloads
        fun v(type: Type, tag: String, msg: String, params: Map<String, String>? = null) {
            log(type, Level.VERBOSE, tag, msg, params = params)
        }

        /**
         * Debug
         */
        @JvmStatic
        @JvmOverloads
        fun d(type: Type, tag: String, msg: String, params: Map<String, String>? = null) {
            log(type, Level.DEBUG, tag, msg, params = params)
        }

        /**
         * Info
         */
        @JvmStatic
        @JvmOverloads
        fun i(type: Type, tag: String, msg: String, params: Map<String, String>? = null) {
            log(type, Level.INFO, tag, msg, params = params)
        }

        /**
         * Warning
         */
        @JvmStatic
        @JvmOverloads
        fun w(type: Type, tag: String, msg: String, params: Map<String, String>? = null) {
            log(type, Level.WARNING, tag, msg, params = params)
        }

        /**
         * Error
         */
        @JvmStatic
        @JvmOverloads
        fun e(type: Type, tag: String, msg: String, exception: Throwable? = null, params: Map<String, String>? = null) {
            log(type, Level.ERROR, tag, msg, exception, params)
        }

        // the logging backend
        private val oneIntuitLogging: OneIntuitLogging by lazy {
            // This is created on the first server log, so console-only use never constructs the
            // backend.
            OneIntuitLogging()
        }

        /**
         * Main the log function
         */
        private fun log(type: Type, level: Level, tag: String, msg: String, exception: Throwable? = null, params: Map<String, String>? = null) {
            // log only if logging is not skipped
            if (skipLogging) {
                // This is checked on every call, so setting it silences console and server output
                // for every type, including ALL.
                return
            }

            // log based on type
            when (type) {

                Type.ALL -> {
                    logToConsole(level, tag, msg, exception) // log to console
                    // The server call takes no Throwable, so only the exception's message is kept,
                    // appended as "msg: message". A null message gives "msg: null".
                    logToServer(level, tag, if(exception != null) "$msg: ${exception.message}" else msg, params) // log to server
                }

                // Params are ignored on the console path. Only the server receives them.
                Type.CONSOLE -> logToConsole(level, tag, msg, exception) // log to console

                // SERVER drops the exception entirely. Only ALL forwards its message to the
                // server.
                Type.SERVER -> logToServer(level, tag, msg, params) // log to server
            }
        }

        /**
         * Prints logs to console
         */
        private fun logToConsole(level: Level, tag: String, msg: String, exception: Throwable? = null) {
            when (level) {
                Level.VERBOSE -> ConsoleLogger.v(tag, msg)
                Level.DEBUG -> ConsoleLogger.d(tag, msg)
                Level.INFO -> ConsoleLogger.i(tag, msg)
                Level.WARNING -> ConsoleLogger.w(tag, msg)
                // Only ERROR passes the exception on to the console logger.
                Level.ERROR -> ConsoleLogger.e(tag, msg, exception)
            }
        }

        /**
         * Sends logs to the server
         */
        private fun logToServer(level: Level, tag: String, msg: String, params: Map<String, String>?) {
            // A null params map becomes an empty one, so the backend always receives a non-null
            // map.
            oneIntuitLogging.log(level, tag, msg, params ?: HashMap())
        }
    }
}
