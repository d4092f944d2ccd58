/*
 * Records one user consent decision with the accounts service. The async form launches the request
 * without the post-auth header and only logs failures, so its caller gets no result. The
 * suspending form builds and awaits the request and lets errors propagate.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.UserConsent
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import kotlinx.coroutines.Job

fun HttpClient.collectConsentAsync(
    consentType: ConsentType,
    region: String,
    isConsented: Boolean
): Job = HttpClient.launchNetworking {
    try {
        // Passing false means this path never sends the post-auth-challenges header.
        collectConsent(consentType, region, isConsented, false)
    } catch (exception: Exception) {
        Logger.getInstance().log(exception)
    }
}

@Throws
suspend fun HttpClient.collectConsent(
    consentType: ConsentType,
    region: String,
    isConsented: Boolean,
    sendPostAuthChallengesHeader: Boolean
) {
    // The request always wraps exactly one UserConsent. Only INTUIT_BRANDING gets version "1.0";
    // every other type sends null.
    accountsService.collectConsent(
        AccountsService.CollectConsentRequest(
            listOf(
                UserConsent(
                    consentType.raw,
                    region,
                    isConsented,
                    if (consentType == ConsentType.INTUIT_BRANDING) "1.0" else null
                )
            )
        ),
        if (sendPostAuthChallengesHeader) "post_auth_challenges" else null
    ).await()
}
