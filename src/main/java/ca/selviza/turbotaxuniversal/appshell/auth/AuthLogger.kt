package ca.selviza.turbotaxuniversal.appshell.auth

import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager

import com.intuit.spc.authorization.handshake.internal.Logger
import ca.selviza.turbotaxuniversal.logging.Logger as AppLogger

/**
 * Bridges the authorization SDK's log levels to the app logger; debug and info stay on the
 * console, while warnings and errors go to every log destination; sensitive messages are not logged.
 */
class AuthLogger : Logger.Listener {
    override fun log(logLevel: Logger.LogLevel, message: String, error: Throwable?) {
        when (logLevel) {
            Logger.LogLevel.DEBUG -> AppLogger.d(AppLogger.Type.CONSOLE, AuthorizationManager.TAG, message)
            Logger.LogLevel.INFO -> AppLogger.i(AppLogger.Type.CONSOLE, AuthorizationManager.TAG, message)
            Logger.LogLevel.WARN -> AppLogger.w(AppLogger.Type.ALL, AuthorizationManager.TAG, message)
            // SENSITIVE messages are withheld and not sent to any destination.
            Logger.LogLevel.SENSITIVE -> {}
            Logger.LogLevel.ERROR -> AppLogger.e(AppLogger.Type.ALL, AuthorizationManager.TAG, message, error)
            else -> AppLogger.v(AppLogger.Type.CONSOLE, AuthorizationManager.TAG, message)
        }
    }
}
