/*
 * Runs the evaluate-auth request in a coroutine launched through launchForAsyncResult, which is
 * given evaluateAuthEvent for the result, and holds user identifier data for the challenge screen.
 * evaluateAuthAsync keeps only the most recently launched job, so cancelEvaluateAuth can stop only
 * that one.
 */
package com.intuit.spc.authorization.ui.challenge.evaluateauth

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.data.UserIdentifierInfo
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.requests.EvaluateAuthResult
import com.intuit.spc.authorization.handshake.internal.http.requests.evaluateAuth
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlinx.coroutines.Job

class EvaluateAuthChallengeModel : CoroutineScopeViewModel() {

    val userIdentifierInfo = MutableLiveData<UserIdentifierInfo>()

    val evaluateAuthEvent = LiveEvent<AsyncResult<EvaluateAuthResult>>()

    private var evaluateAuthJob: Job? = null

    var temporaryUserIdentifierInfo: UserIdentifierInfo? = null

    var didPerformInitialEvaluateAuth: Boolean = false

    fun evaluateAuthAsync(authClient: AuthorizationClient, targetAal: Int?, policies: List<Policy>?, redirectUrl: String, forceRestrictedModeWhenChallengePresent: Boolean, useClientCredentials: Boolean) {
        evaluateAuthJob = launchForAsyncResult(evaluateAuthEvent) {
            // The token source depends on useClientCredentials: when false, authorization is
            // checked and the access token is read from secure data; when true, a fresh token is
            // requested with client credentials.
            val accessToken = if (!useClientCredentials) {
                authClient.checkAuthorization()
                authClient.secureData.transactionBlocking { accessToken }
            } else {
                requestAccessTokenWithClientCredentials(authClient.httpClient).accessToken
            }

            authClient.httpClient.evaluateAuth(targetAal, policies, redirectUrl, forceRestrictedModeWhenChallengePresent, accessToken)
        }
    }

    fun cancelEvaluateAuth() {
        // Cancels only an active job; if no job was launched or the last one has finished, this
        // does nothing.
        if (evaluateAuthJob?.isActive == true) {
            evaluateAuthJob?.cancel()
        }
    }
}
