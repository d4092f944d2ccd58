/*
 * Launches a networking job that checks whether a phone number already has an account and reports
 * the result through the completion handler on the main dispatcher. A client credentials access
 * token is requested first and sent as the authorization header, and the availability call may
 * pass through a captcha step. A successful response reports false (number taken), while a 499
 * service error of type USER_NOT_FOUND reports true (number available). Every other exception goes
 * to the failure callback, except cancellation, which is rethrown.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.CheckAccountAvailabilityCompletionHandler
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.HttpClient.Companion.getAuthorizationHeaderValue
import com.intuit.spc.authorization.handshake.internal.http.HttpClient.Companion.launchNetworking
import com.intuit.spc.authorization.handshake.internal.http.awaitWithPossibleCaptcha
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Checks to see if there is an existing account with the specified phone number.
 */
fun HttpClient.checkAccountAvailabilityForPhoneNumberAsync(
    phoneNumber: String,
    onComplete: CheckAccountAvailabilityCompletionHandler
): Job = launchNetworking {
    // Service exceptions and other failures, including a failed token request, are reported
    // through the completion handler.
    try {
        // Request a client credentials access token to check availability
        val accessToken = requestAccessTokenWithClientCredentials()

        // The response body is never read; only whether this call returns or throws decides the
        // result.
        accountsService.checkAccountAvailabilityForPhoneNumber(
            authorizationHeader = HttpClient.getAuthorizationHeaderValue(accessToken.accessToken),
            phoneNumber = phoneNumber
        ).awaitWithPossibleCaptcha(CaptchaCallingContext.CHECK_ACCOUNT_AVAILABILITY)

        withContext(Dispatchers.Main) {
            onComplete.onCheckAccountAvailabilitySuccess(false)
        }
    } catch (ex: IUSServiceException) {
        // Both checks must match: a 499 with any other error type, or USER_NOT_FOUND with another
        // status, is reported as a failure.
        if (ex.httpStatusCode == 499 && ex.errorType == IdentityServerException.IdentityServerErrorType.USER_NOT_FOUND) {
            withContext(Dispatchers.Main) {
                onComplete.onCheckAccountAvailabilitySuccess(true)
            }
        } else {
            withContext(Dispatchers.Main) {
                onComplete.onCheckAccountAvailabilityFailed(ex)
            }
        }
    } catch (ex: CancellationException) {
        // Rethrowing keeps coroutine cancellation working; without it the generic catch below
        // would report a cancelled job as a failure.
        throw ex
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            onComplete.onCheckAccountAvailabilityFailed(ex)
        }
    }
}
