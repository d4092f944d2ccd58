package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.logging.Logger

import com.intuit.cg.commerce.android.androidclient.CGCommercePayment
import com.intuit.cg.commerce.android.androidclient.delegate.CGCommercePaymentDelegate
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEnvironment
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceStatus
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.spc.authorization.AuthorizationClient

/**
 * Bridges the commerce SDK to the app's authorization client and logger.
 */
class TTUPaymentDelegate(private val authClient: AuthorizationClient) : CGCommercePaymentDelegate {
    /**
     * The bearer token to use with requests to Commerce services.
     * @return The bearer token to use or an empty string.
     */
    override fun bearerToken(): String {
        // Starts empty so that any exception while reading the headers yields "" instead of
        // propagating.
        var authToken = ""
        try {
            val webAuthHeaders = authClient.webRequestAuthorizationHeaders
             // Passes the full Authorization header value through unchanged. A missing header also
             // yields "".
             authToken = webAuthHeaders.get("Authorization") ?: ""
        } catch (noToken: Exception) {
            //do nothing
        }
        return authToken
    }

    /**
     * Callback indicating that the CG Commerce SDK configuration was completed.
     * @param result Indicates whether the SDK was initialized successfully or not.
     */
    override fun isInitialized(result: CGCommerceStatus) {
        // Runs on every initialization callback, whatever the result status. Production builds
        // select PROD and every other build selects PREPROD.
        CGCommercePayment.environment(
            if (TTUGeneralUtil.isProd()) {
                CGCommerceEnvironment.PROD
            } else {
                CGCommerceEnvironment.PREPROD
            }
        )
    }

    /**
     * Interface that will assist with logging to debug information for any feature built on CG Commerce library.
     * @param eventName The name of the event from which the message is generated.
     * @param eventSeverity The severity of the event.
     * @param message Any message the activity should log to be analyzed during development.
     */
    override fun logUpdate(eventName: CGCommerceEvent, eventSeverity: LogSeverity, message: String) {
        super.logUpdate(eventName, eventSeverity, message)
        // For example, an event named SUBMIT with message "done" becomes "SUBMIT done".
        val logMessage = eventName.name.plus(" ").plus(message)
        // Only ERROR, INFO and DEBUG are forwarded to Logger. Any other severity is not logged
        // here.
        when (eventSeverity) {
            LogSeverity.ERROR -> Logger.e(Logger.Type.ALL, TAG_PAYMENT, logMessage)
            LogSeverity.INFO -> Logger.i(Logger.Type.ALL, TAG_PAYMENT, logMessage)
            LogSeverity.DEBUG -> Logger.d(Logger.Type.ALL, TAG_PAYMENT, logMessage)
            else -> return
        }
    }
}
