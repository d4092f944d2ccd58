/*
 * Validates an email address against an accounts service and publishes each result through a
 * LiveEvent. A client-credentials access token is fetched on demand and cached in the view model
 * with its expiry in epoch seconds, so later calls reuse it until it lapses. Each call cancels any
 * still-running validation first, so only the newest request can post a result. Failures are
 * logged and post nothing.
 */
package com.intuit.iip.common.validators

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.http.requests.validateEmail
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View model implementation for the View (from the MVVM (model-view-viewModel implementation) structure
 */
class ValidatorViewModel(
    private val httpClient: HttpClient
) : ViewModel() {

    /**
     * Holds the latest validation coroutine so that a new call can cancel it.
     */
    private var validateEmailJob: Job? = null

    private lateinit var accessTokenResponse: AuthorizationService.AccessTokenResponse
    /**
     * Epoch seconds at which the cached token lapses; zero means no token has been fetched yet,
     * which also keeps the lateinit token from being read before it is set.
     */
    private var requestTokenExpireAtTimeInSeconds: Long = 0

    val emailValidateResultLiveEvent = LiveEvent<AccountsService.ValidateEmailResult>()

    fun validateEmail(emailAddress: String) {
        validateEmailJob?.let { job ->
            if (job.isActive) {
                job.cancel()
            }
        }

        validateEmailJob = viewModelScope.launch {
            try {
                if (isRequestAccessTokenExpired()) {
                    accessTokenResponse = httpClient.requestAccessTokenWithClientCredentials(
                    )
                    // Example: an expiresIn of 3600 fetched at 1000 seconds gives an expiry of
                    // 4600.
                    requestTokenExpireAtTimeInSeconds =
                        (System.currentTimeMillis() / 1000) + accessTokenResponse.expiresIn
                }

                emailValidateResultLiveEvent.postValue(
                    httpClient.validateEmail(
                        emailAddress = emailAddress,
                        accessToken = accessTokenResponse.accessToken
                    )
                )
            } catch (ex: Exception) {
                Logger.getInstance().logDebug("Unable to validate email address")
            }
        }
    }

    private fun isRequestAccessTokenExpired(): Boolean =
        requestTokenExpireAtTimeInSeconds == 0L || (System.currentTimeMillis() / 1000) > requestTokenExpireAtTimeInSeconds
}
