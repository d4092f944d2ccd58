/*
 * Gets client-credential bearer tokens for the app and hands them to a ClientAuthResponseListener
 * asynchronously. getAppAuthorizationClientBearerToken first obtains a shared AuthorizationClient,
 * built once from Configuration values and cached on KoinHelper.appDataModel. It then checks the
 * client's authorization state. A signed-in client's tokens go to WebUtils and to the listener;
 * otherwise signInAndGetAppAuthorizationClientBearerToken signs in with client credentials and
 * checks again. The failure paths shown log a breadcrumb and answer with an empty map rather than
 * staying silent. Provider wraps the configuration reads and client construction so tests can
 * substitute them.
 */
package ca.selviza.turbotaxuniversal.appshell.utils.auth

import android.content.Context
import androidx.annotation.VisibleForTesting
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.sessionmanager.WebUtils
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger.BreadcrumbLevel.VERY_IMPORTANT
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask

object AuthUtil {
    /**
     * Identity slot number passed to every AuthorizationClient that Provider creates.
     */
    private const val CLIENT_AUTHORIZED_IDENTITY_SLOT = 1

    /**
     * Created lazily on first use, so nothing is constructed until a client has to be built.
     */
    private val provider: Provider by lazy {
        Provider()
    }

    fun getAppAuthorizationClientBearerToken(context: Context, listener: ClientAuthResponseListener) {
        // we do not need to create a new AuthorizationClientInstance every time we need to obtain a bearer token
        // from the authorization service, instead we use a singleton client
        val authClient = getAppAuthorizationClient(context)

        authClient?.let {
            // The result arrives through this handler, so this method returns before the listener
            // is called.
            it.checkAuthorizationAsync(CheckAuthorizationCompletionHandler { state, tokens, exception ->
                if (exception != null) {
                    // Any error from the check ends the request with an empty header map, and no
                    // sign-in is attempted.
                    logHeaderIsNull()
                    listener.onClientAuthFetched(emptyMap())
                    return@CheckAuthorizationCompletionHandler
                }


                // Here tokens are passed to WebUtils.setAuthTokens before the listener is called;
                // in signInCompleted the order is reversed.
                if (AuthorizationState.SIGNED_IN == state) {
                    val tta = TurboTaxUniversalApp.getInstance()
                    WebUtils.setAuthTokens(tokens, tta.applicationContext)
                    listener.onClientAuthFetched(tokens)
                } else {
                    // Any state other than SIGNED_IN leads to a client-credentials sign-in, which
                    // replies to the same listener.
                    signInAndGetAppAuthorizationClientBearerToken(authClient, listener)
                }
            })

        } ?: run {
            logHeaderIsNull()
            listener.onClientAuthFetched(emptyMap())
            return
        }
    }

    private fun getAppAuthorizationClient(context: Context): AuthorizationClient? {
        // Reuses the client cached on the app data model, so configuration is read and a client
        // built only while the cache is empty.
        var authClient = KoinHelper.appDataModel.authorizationClient
        if (authClient == null) {
            try {
                // get all variables from config
                val oauthToken = provider.getOauthToken()
                val assetAlias = provider.getAssetAlias()
                val assetId = provider.getAssetId()

                // A production configuration fixes the PRODTAX environment; otherwise the
                // environment comes from TTUGeneralUtil and library logging is switched on.
                authClient = if (provider.isProductionConfiguration()) {
                    // production environment
                    provider.createAuthorizationClient(context, IdentityEnvironment.PRODTAX, oauthToken, assetAlias, assetId)
                } else {
                    // pre-prod environments
                    provider.createAuthorizationClient(context, provider.getIdentityEnvironment(), oauthToken, assetAlias, assetId).apply {
                        provider.setLoggingParamsForPreProdEnv()
                    }
                }
                // Keeps the sign-in window from being captured on screen.
                authClient.setWindowManagerFlagSecure(true)
                // The client is cached only after construction succeeds. On
                // IntuitAuthorizationException nothing is stored and null is returned, so the next
                // call tries to build it again.
                KoinHelper.appDataModel.authorizationClient = authClient
            } catch (e: IntuitAuthorizationException) {
                AppMonitorAndCrashLogger.INSTANCE.leaveBreadcrumb(VERY_IMPORTANT, "OneIntuitLoggingSetup_AuthUtil_elasticPathAuthClientExceptioned")
                authClient = null
            }
        }

        return authClient
    }

    /**
     * Signs in with the client's credentials, then checks authorization again to read the
     * resulting tokens; the sign-in result object itself is not inspected.
     */
    internal fun signInAndGetAppAuthorizationClientBearerToken(authClient: AuthorizationClient, listener: ClientAuthResponseListener) {
        authClient.signInWithClientCredentialsAsync(object : SignInCompletionHandler {
            override fun signInStarted() {

            }

            override fun signInCompleted(result: RequestAccessTokenAsyncTask.Result) {
                authClient.checkAuthorizationAsync(CheckAuthorizationCompletionHandler { state, tokens, exception ->
                    listener.onClientAuthFetched(tokens ?: run {
                        logHeaderIsNull()
                        mutableMapOf()
                    })
                    val tta = TurboTaxUniversalApp.getInstance()
                    WebUtils.setAuthTokens(tokens, tta.applicationContext)
                })
            }

            // On a challenge the listener gets an empty map, so callers waiting on it still get a reply.
            override fun signInChallengeRequired(result: RequestAccessTokenAsyncTask.Result) {
                logHeaderIsNull()
                listener.onClientAuthFetched(emptyMap())
            }
        })
    }

    /**
     * Thin layer over Configuration, TTUGeneralUtil and the AuthorizationClient constructor.
     * getAppAuthorizationClient reads the token, alias and asset id first, then checks the
     * environment and constructs the client.
     */
    class Provider {
        @VisibleForTesting
        fun createAuthorizationClient(context: Context, env: IdentityEnvironment, authToken: String, offeringId: String, assetId: String): AuthorizationClient {
            // offeringId receives the asset alias from getAppAuthorizationClient, and the identity
            // slot is fixed to CLIENT_AUTHORIZED_IDENTITY_SLOT.
            return AuthorizationClient(context, env, authToken, CLIENT_AUTHORIZED_IDENTITY_SLOT, offeringId, assetId)
        }

        @VisibleForTesting
        fun getAssetAlias(): String {
            return Configuration.getAssetAlias()
        }

        @VisibleForTesting
        fun getOauthToken(): String {
            return Configuration.getOauthToken()
        }

        @VisibleForTesting
        fun getAssetId(): String {
            return Configuration.getAssetId()
        }

        fun isProductionConfiguration(): Boolean {
            return Configuration.isProductionConfiguration()
        }

        fun getIdentityEnvironment(): IdentityEnvironment {
            return TTUGeneralUtil.getIdentityEnvironment()
        }

        @VisibleForTesting
        fun setLoggingParamsForPreProdEnv() {
            // Applies to the logger instance returned by getInstance, not to the client just
            // built.
            Logger.getInstance().apply {
                setLoggingEnabled(true)
                setLogLevel(Logger.LogLevel.SENSITIVE)
            }
        }
    }

    /**
     * Every empty-map reply in this object is preceded by this breadcrumb.
     */
    fun logHeaderIsNull() {
        AppMonitorAndCrashLogger.INSTANCE.leaveBreadcrumb(VERY_IMPORTANT, "OneIntuitLoggingSetup_AuthUtil_emptyBearerToken")
    }
}
