/*
 * ViewModel factory that builds ConsentChallengeViewModel from the HTTP client, consent type,
 * header flag and metrics context it was given.
 */
package com.intuit.spc.authorization.ui.challenge.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType

class ConsentChallengeViewModelFactory(
    private val httpClient: HttpClient,
    private val consentType: ConsentType,
    private val sendPostAuthChallengesHeader: Boolean,
    private val metricsContext: MetricsContext
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself; any other class
        // throws IllegalArgumentException.
        if (!modelClass.isAssignableFrom(ConsentChallengeViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The unchecked cast holds because the check above ensures T is this class or one of its
        // supertypes.
        return ConsentChallengeViewModel(httpClient, consentType, sendPostAuthChallengesHeader, metricsContext) as T
    }
}
