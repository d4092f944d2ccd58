/*
 * Fetches the user's contact-info status from the accounts service and hands it to a completion
 * handler. The async form runs the suspending request inside HttpClient.launchNetworking. It
 * flattens the response into the handler's arguments and switches to the main dispatcher for both
 * the success and the failure callback.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.CheckContactInfoStatusCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

fun HttpClient.checkContactInfoStatusAsync(
    onComplete: CheckContactInfoStatusCompletionHandler
): Job = HttpClient.launchNetworking {
    try {
        checkContactInfoStatus().let {
            // If fullNameList is present but empty, get(0) throws, and the catch below reports
            // that as a failure.
            val fullName = it.user?.fullNameList?.get(0)
            withContext(Dispatchers.Main) {
                // The last argument is the number of the first phone whose type matches
                // "recovery", ignoring case, or null if there is none.
                onComplete.onCheckContactInfoStatusCompleted(
                    it.emailUpdateRequired,
                    it.phoneUpdateRequired,
                    it.phoneConfirmationRequired,
                    it.fullNameUpdateRequired,
                    it.user?.email?.address,
                    it.user?.username,
                    fullName?.firstName,
                    fullName?.lastName,
                    it.user?.phoneList?.firstOrNull { phone -> phone.type.equals("recovery", true) }
                        ?.phoneNumber
                )
            }
        }
    } catch (exception: Exception) {
        // Any Exception from the request or the response mapping ends up here, on the main thread.
        withContext(Dispatchers.Main) {
            onComplete.onCheckContactInfoStatusFailed(exception)
        }
    }
}

@Throws
suspend fun HttpClient.checkContactInfoStatus(): AccountsService.CheckContactInfoStatusResponse =
    accountsService.checkContactInfoStatus().await()
