/*
 * Gives the app shell auth headers through an AuthorizationClient built once from Configuration
 * values and the identity environment. Each header request first checks authorization, and if the
 * user is signed in, the token map it returns goes straight to the callback. Otherwise it signs in
 * with client credentials and then checks authorization a second time to get the token map.
 * Failure paths (an exception, a sign-in error, a challenge or a null token map) call onFailure
 * with a null error. Each branch ends in a single onSuccess or onFailure call.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

import android.content.Context

import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.logging.Logger

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.intuitappshelllib.IShellAuthClientDelegate
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask

private const val TAG = "TTUShellAuthDelegate"

/**
 * Authentication delegate to provide auth headers for network request
 */
class TTUShellAuthDelegate(appContext: Context) : IShellAuthClientDelegate {

    /**
     * Created once at construction, so every header request shares this client and its stored
     * authorization state.
     */
    internal val authClient = AuthorizationClient(appContext, TTUGeneralUtil.getIdentityEnvironment(),
        Configuration.getOauthToken(),
        1,
        Configuration.getAssetAlias(), Configuration.getAssetId())

    /**
     * The result comes only through the callback. When no user is signed in, it takes a sign-in
     * plus a second authorization check before the callback fires.
     */
    override fun getApplicationAuthHeaders(callback: ICompletionCallback<Map<String, String>>) {
        // Use Authorization Client header auth
        authClient.checkAuthorizationAsync(object : CheckAuthorizationCompletionHandler {
            override fun checkAuthorizationCompleted(state: AuthorizationState?, tokenMap: Map<String, String>?,
                                                     exception: Exception?) {
                // Failure is reported with a null error, and execution stops here.
                if (exception != null) {
                    // The exception is only logged to the console; the caller gets no detail
                    // beyond the failure itself.
                    Logger.e(Logger.Type.CONSOLE, TAG, "checkAuthorizationAsync exception: ${exception.fillInStackTrace()}", exception)
                    callback.onFailure(null)
                    return
                }
                // Any state other than SIGNED_IN, including null, leads to a client-credentials
                // sign-in rather than an immediate failure.
                if (AuthorizationState.SIGNED_IN != state) {
                    Logger.i(Logger.Type.CONSOLE, TAG, "checkAuthorizationAsync authorization state is not signed in")
                    //User Not Signed in. We need to sign in to get auth tokens.
                    authClient.signInWithClientCredentialsAsync(object : SignInCompletionHandler {
                        // Only logs; the callback waits for signInCompleted or
                        // signInChallengeRequired.
                        override fun signInStarted() {
                            Logger.i(Logger.Type.CONSOLE, TAG, "signInWithClientCredentialsAsync signInStarted")
                        }

                        override fun signInCompleted(signInResult: RequestAccessTokenAsyncTask.Result) {
                            Logger.i(Logger.Type.CONSOLE, TAG, "signInWithClientCredentialsAsync signInCompleted")
                            //Sign-in completed; report a failure if it returned an error.
                            if (null != signInResult.error) {
                                Logger.i(Logger.Type.CONSOLE, TAG, "signInWithClientCredentialsAsync signInCompleted error ${signInResult.error}")
                                callback.onFailure(null)
                                return
                            }
                            //Call authClient.checkAuthorizationAsync once again to retrieve the
                            //auth header (tokenMap) and set it to AppShell
                            authClient.checkAuthorizationAsync(object : CheckAuthorizationCompletionHandler {
                                // The exception parameter is not checked here; only a null token
                                // map counts as failure, so a non-null map is reported as success
                                // whatever else came back.
                                override fun checkAuthorizationCompleted(state: AuthorizationState?, tokenMap: Map<String, String>?, e: Exception?) {

                                    if (tokenMap == null) {
                                        Logger.i(Logger.Type.CONSOLE, TAG, "checkAuthorizationAsync after signInCompleted token map is null")
                                        callback.onFailure(null)
                                    } else {
                                        Logger.i(Logger.Type.CONSOLE, TAG, "checkAuthorizationAsync after signInCompleted")
                                        callback.onSuccess(tokenMap)
                                    }
                                }
                            })
                        }

                        // A challenge cannot be answered here, so it is reported as failure.
                        override fun signInChallengeRequired(signInResult: RequestAccessTokenAsyncTask.Result) {
                            Logger.i(Logger.Type.CONSOLE, TAG, "signInWithClientCredentialsAsync signInChallengeRequired $signInResult")
                            callback.onFailure(null)
                        }
                    })
                } else {
                    // Already signed in, so the existing token map is passed on as is, with no
                    // sign-in attempted.
                    if (tokenMap == null) {
                        Logger.i(Logger.Type.CONSOLE, TAG, "checkAuthorizationAsync checkAuthorizationCompleted token map is null")
                        callback.onFailure(null)
                    } else {
                        Logger.i(Logger.Type.CONSOLE, TAG, "checkAuthorizationAsync checkAuthorizationCompleted retrieving existing token")
                        callback.onSuccess(tokenMap)
                    }
                }
            }
        })
    }
}
