/*
 * Builds an Error whose message is chosen from a status code string, and logs most of those codes
 * to DelegatedLogger as PROXY errors at ERROR severity. The init block sends each code to one of
 * the helper methods, which overwrite message and then log. "Not Registered" and "Google Billing
 * Error" set the message directly and log nothing. With no status code given, the default "server"
 * takes the server-error path. A null status code makes construction throw NullPointerException.
 */
package com.intuit.cg.commerce.android.androidclient.config

import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.cg.commerce.android.androidclient.service.DelegatedLogger

class CGCommerceError(message: String? = null, cause: Throwable? = null, statusCode: String? = "server") : Error(message, cause) {

    /**
     * Declared as var so that the init block and the helper methods can replace the message passed
     * to the constructor.
     */
    override var message: String? = message
    override var cause: Throwable? = cause

    init {
        if (statusCode != null) {
            when (statusCode) {
                "401", "403" -> {
                    this.authError(statusCode)
                }
                "400" -> {
                    this.badRequest()
                }
                "404", "415" -> {
                    this.requestNotFound(statusCode)
                }
                "Not Registered" -> {
                    this.message = "Token and Environment not initialized. Pass token and environment (E2E or PROD) to CGCommerce register method."
                }
                "Google Billing Error" -> {
                    this.message = "An error occurred while attempting to make a purchase with Google Play Store."
                }
                "500", "server" -> {
                    // The log text from serverError always names 500, even when the code is the
                    // default "server".
                    this.serverError()
                }
                else -> {
                    // Any other code, for example "502", gives "Unknown error has occurred" and
                    // logs that code as given.
                    this.unknownError(statusCode)
                }
            }
        } else {
            throw NullPointerException()
        }

    }

    fun badRequest() {
        message = "Bad Request"
        DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Cgcs returned a bad request error with status code 400.")
    }

    fun authError(statusCode: String) {
        // Only "401" counts as an authorization error; any other code, such as "403" from init, is
        // reported as forbidden.
        if (statusCode == "401") {
            message = "Authorization Error"
            DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Cgcs returned an auth error with status code $statusCode.")
        } else {
            message = "Forbidden Request"
            DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Cgcs returned an auth error with status code $statusCode.")
        }
    }

    fun requestNotFound(statusCode: String) {
        message = "Request not found"
        DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Cgcs returned a request not found error with status code $statusCode.")
    }

    fun serverError() {
        message = "Server Error"
        DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Cgcs returned a server error with status code 500.")
    }

    fun unknownError(statusCode: String) {
        message = "Unknown error has occurred"
        DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Cgcs returned an error with status code $statusCode.")
    }
}
