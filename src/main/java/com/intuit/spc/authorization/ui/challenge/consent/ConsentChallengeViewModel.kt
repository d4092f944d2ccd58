package com.intuit.spc.authorization.ui.challenge.consent

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.handshake.internal.http.requests.collectConsent
import com.intuit.spc.authorization.ui.challenge.BaseChallengeViewModel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Business Logic Layer for the Collect Consent Challenge
 */
class ConsentChallengeViewModel(private val httpClient: HttpClient, private val consentType: ConsentType, private val sendPostAuthChallengesHeader: Boolean, metricsContext: MetricsContext) : BaseChallengeViewModel(metricsContext) {

    /**
     * The response event indicating that consents have been collected
     */
    val consented = LiveEvent<Unit>()

    /**
     * The response event indicating that consents were declined by the user
     */
    val declined = LiveEvent<Unit>()

    /**
     * Indicates that user consent has been obtained
     */
    fun agree() {
        // Interaction is disabled before the request so a second tap cannot send another consent
        // call while this one is in flight.
        isInteractionEnabled.value = false
        callCollectConsentApi()
    }

    /**
     * Indicates that user consent has been declined
     */
    fun decline() {
        isInteractionEnabled.value = false

        // Declining sends no request; observers alone decide what follows.
        declined.value = Unit
    }

    /**
     * Sends the request to collect the user's consent
     */
    private fun callCollectConsentApi() {
        apiCall(MetricsEventName.COLLECT_CONSENT_SUCCESS, MetricsEventName.COLLECT_CONSENT_FAILURE) {
            // The device's default locale country is sent with the consent, so the result depends
            // on the current system locale.
            httpClient.collectConsent(consentType, Locale.getDefault().country, true, sendPostAuthChallengesHeader)

            // LiveEvent values are set on the main thread; the request itself ran off it inside
            // apiCall.
            withContext(Dispatchers.Main) {
                consented.value = Unit
            }
        }
    }
}
