/*
 * Sends an evaluate-auth request with the target assurance level, the policies and an OAuth2 code
 * request, waiting through a captcha when the response offers a captcha challenge. It then saves
 * the returned auth context id on authProvider. If an authorization code came back, it swaps the
 * code for tokens via requestAccessTokenWithAuthorizationCode and stores them. It reads the user
 * identifiers from the response attributes, and a "PASS" action yields Passed while any other
 * action yields ChallengeRequired.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.awaitWithPossibleCaptcha
import com.intuit.spc.authorization.handshake.internal.http.data.UserIdentifierInfo
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext

suspend fun HttpClient.evaluateAuth(
    targetAal: Int?,
    policies: List<Policy>?,
    redirectUri: String,
    forceRestrictedModeWhenChallengePresent: Boolean,
    accessToken: String?
): EvaluateAuthResult {
    val httpResponse =
        accessService.evaluateAuth(
            AccessService.EvaluateAuthRequest(
                targetAal = targetAal?.toString(),
                policies = policies,
                oAuth2CodeRequest =
                    OAuth2CodeRequest(
                        authProvider.clientId!!,
                        authProvider.scopes
                    )
            ),
            "Bearer $accessToken",
            authProvider.authContextId
        ).awaitWithPossibleCaptcha(CaptchaCallingContext.EVALUATE_AUTH) {
            // A captcha is needed when any offered challenge is of the captcha type
            it.challenges?.any { challenge ->
                challenge.type == AuthChallenge.CAPTCHA
            } == true
        }

    // The match ignores case, so "pass" or "Pass" also count as passing.
    val passes = httpResponse.action.equals(other = "PASS", ignoreCase = true)
    // This overwrites the context id sent above, so later requests through authProvider carry the
    // one returned here.
    authProvider.authContextId = httpResponse.authContextId
    httpResponse.oAuth2CodeResponse?.let {
        // A missing authorization code is sent as an empty string rather than skipping the
        // exchange.
        val accessAndRefreshTokens =
            requestAccessTokenWithAuthorizationCode(
                it.authorizationCode.orEmpty(),
                redirectUri
            )

        // Tokens are restricted only when the flag is set and the evaluation failed: flag true
        // with "PASS" gives unrestricted, flag true with any other action gives restricted.
        val restrictUser = forceRestrictedModeWhenChallengePresent && !passes
        authProvider.storeAccessAndRefreshTokens(
            accessAndRefreshTokens,
            restrictUser
        )
    }
    // Each field takes the value of the first attribute with that key, and stays null when the
    // list or the key is absent.
    val userIdentifierInfo = UserIdentifierInfo(
        username = httpResponse
            .attributes
            ?.firstOrNull { it.key == "username" }
            ?.value,
        userIdPseudonym = httpResponse
            .attributes
            ?.firstOrNull { it.key == "userIdPseudonym" }
            ?.value
    )

    return if (passes) {
        EvaluateAuthResult.Passed(
            userIdentifierInfo = userIdentifierInfo
        )
    } else {
        // A non-PASS response must carry a challenge list, or the !! throws here.
        EvaluateAuthResult.ChallengeRequired(
            challengeOptions = httpResponse.challenges!!,
            userIdentifierInfo = userIdentifierInfo
        )
    }
}
