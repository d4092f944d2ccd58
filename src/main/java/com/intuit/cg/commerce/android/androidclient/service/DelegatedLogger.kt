package com.intuit.cg.commerce.android.androidclient.service

import android.util.Log

import com.intuit.cg.commerce.android.androidclient.delegate.CGCommercePaymentDelegate
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity

/**
 * The delegated logger that handles the logging for CGCommercePayment library functions
 * When using this Library, we will provide logs by default, In some cases, you may not want these logs, in such
 * cases, implement the CGCommercePaymentDelegate and pass it during registration.
 * This will essentially allow you to be aware of what is going on in the library functions.
 */
object DelegatedLogger {
    /**
     * While set, all output goes to the delegate and nothing goes to Logcat.
     */
    var delegate: CGCommercePaymentDelegate? = null

    /**
     * Method used to register the delegate that will handle all updates of the library functions
     * using this we can redirect the logs generated to custom style that we want
     */
    fun register(delegate: CGCommercePaymentDelegate) {
        // Assigned before logging so the registration message reaches the new delegate.
        this.delegate = delegate
        this.logUpdate(
            CGCommerceEvent.REGISTER,
            LogSeverity.INFO,
            "Successfully registered to DelegatedLogger"
        )
    }

    /**
     * Method used to remove reference to the delegate that was set to handle delegation
     */
    fun unregister() {
        // Logged before clearing so the delegate receives its own unregister message.
        this.logUpdate(
            CGCommerceEvent.UNREGISTER,
            LogSeverity.INFO,
            "Successfully unregistered from DelegatedLogger"
        )
        this.delegate = null
    }

    /**
     * Routes a message to the delegate if one is registered, otherwise to Logcat using the event
     * name as tag.
     */
    fun logUpdate(
        eventName: CGCommerceEvent,
        eventSeverity: LogSeverity,
        message: String
    ) {
        when {
            this.delegate != null -> {
                this.delegate?.logUpdate(eventName, eventSeverity, message)
            }
            else -> {
                when (eventSeverity) {
                    LogSeverity.INFO -> Log.i(eventName.name, message)
                    LogSeverity.DEBUG -> Log.d(eventName.name, message)
                    LogSeverity.ERROR -> Log.e(eventName.name, message)
                }
            }
        }
    }
}
