/*
 * Sends a flight-recorder problem report carrying the client's context, stored username, user-id
 * pseudonym and identity environment, and logs any failure instead of throwing.
 */
package com.intuit.iip.common

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

/**
 * Casts the receiver to AuthorizationClient; a receiver of another type throws, and the catch logs
 * it.
 */
internal fun AuthorizationClientInternal.sendProblemReportAsync(message: String?, topic: FlightRecorder.Topic? = null) = try {
    FlightRecorder.sendProblemReportAsync(
        context = (this as AuthorizationClient).context,
        reportMessage = message ?: "No message",
        reportUsername = secureData.username,
        reportUserIdPseudonym = secureData.userIdPseudonym,
        reportIdentityEnvironment = (this as AuthorizationClient).configurationUtil.identityEnvironment,
        topic = topic)
} catch (e: Throwable) {
    Logger.getInstance().logError("Failed to send problem report")
    Logger.getInstance().log(e)
}
