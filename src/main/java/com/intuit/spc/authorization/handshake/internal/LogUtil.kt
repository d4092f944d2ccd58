package com.intuit.spc.authorization.handshake.internal

/**
 * Short-hand logging for Java callers; goes through [Logger].
 */
object LogUtil {
    @JvmStatic
    fun e(tag: String?, message: String?, sensitive: Boolean) {
        if (sensitive) {
            Logger.getInstance().logSensitive("$tag: $message")
        } else {
            Logger.getInstance().logError("$tag: $message")
        }
    }

    @JvmStatic
    fun e(tag: String?, message: String?, error: Throwable?) {
        Logger.getInstance().logError("$tag: $message")
        Logger.getInstance().log(error)
    }
}
