/*
 * Supplies authentication to the app shell from an authorization client resolved lazily through
 * Koin. Asynchronous header and hydration-URL requests report to an optional completion callback,
 * while the synchronous header call returns an empty map when authorization fails. Every failure
 * sent to a callback uses the unauthorized error code, with a message built from the underlying
 * exception where one exists.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

import ca.selviza.turbotaxuniversal.logging.Logger
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IAuthenticationDelegate
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler
import com.intuit.spc.authorization.handshake.RetrieveWebSessionHydrationUrlCompletionHandler
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.net.MalformedURLException
import java.net.URL

/**
 * Log tag of TTUAuthDelegate.
 */
private const val TAG = "TTUAuthDelegate"

class TTUAuthDelegate : IAuthenticationDelegate, KoinComponent {
    override fun getAuthHeaders(callback: ICompletionCallback<Any>?) {
        getAuthClient().checkAuthorizationAsync(object : CheckAuthorizationCompletionHandler {
            override fun checkAuthorizationCompleted(authorizationState: AuthorizationState, map: MutableMap<String?, String?>?, exception: Exception?) {
                // A locked application still counts as success, as long as a header map came back.
                if ((authorizationState == AuthorizationState.SIGNED_IN || authorizationState == AuthorizationState.APPLICATION_LOCKED) && map != null) {
                    callback?.onSuccess(map)
                } else if (exception != null) {
                    callback?.onFailure(AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.value,
                        "Exception while getting auth headers " + exception.localizedMessage
                    ))
                } else {
                    // Reached when neither a usable map nor an exception came back, including
                    // non-signed-in states with no exception, so the message says the map was null
                    // even then.
                    callback?.onFailure(AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.value,
                        "Auth Header Map null"
                    ))
                }
            }
        })
    }

    override fun retrieveWebSessionHydrationUrlAsync(targetUrl: String?, realmId: String?, callback: ICompletionCallback<Any>?) {
        // A malformed target is logged and replaced by null, and the request still goes to the
        // client with that null URL.
        val url : URL? = try { URL(targetUrl) } catch (e: MalformedURLException) {
            Logger.e(Logger.Type.ALL, TAG, "Malformed url $targetUrl", e)
            null
        }

        getAuthClient().retrieveWebSessionHydrationUrlAsync(url, realmId, null, object : RetrieveWebSessionHydrationUrlCompletionHandler {
            override fun retrieveCompleted(hydrationUrl: URL) {
                callback?.onSuccess(hydrationUrl)
            }

            // On failure the error is logged and reported to the callback.
            override fun retrieveFailed(exception: Exception) {
                Logger.e(Logger.Type.ALL, TAG, "retrieveWebSessionHydrationUrlAsync failed", exception)
                callback?.onFailure(AppShellError(
                    "com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.value,
                    "Exception while retrieving hydration url " + exception.localizedMessage
                ))
            }
        })
    }

    override fun getAuthHeaderSync(): Map<String, String> {
        var headers: Map<String, String>

        try {
            val authState = getAuthClient().checkAuthorization()
            headers = authState.webRequestAuthorizationHeaders
        } catch (e: IntuitAuthorizationException) {
            Logger.e(Logger.Type.ALL, TAG, "getAuthHeaderSync failed", e)
            // Callers therefore get an empty map, not an error, when authorization fails.
            headers = hashMapOf()
        }

        return headers
    }

    /**
     * Koin resolves the client on first use, so its definition must be registered before any
     * delegate method runs; the same instance is reused afterwards.
     */
    private val authClient: Lazy<AuthorizationClient> = inject()
    private fun getAuthClient() = authClient.value
}
