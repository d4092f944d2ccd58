package com.intuit.iip.common

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

/**
 * Best-effort: any Throwable from gathering data or sending is logged and swallowed, so callers
 * never see a failure.
 */
internal fun AuthorizationClientInternal.sendProblemReportAsync(message: String?, topic: FlightRecorder.Topic? = null) = try {
    FlightRecorder.sendProblemReportAsync(
        context = context,
        message = message ?: "No message",
        username = secureData.username,
        userIdPseudonym = secureData.userIdPseudonym,
        identityEnvironment = configurationUtil.identityEnvironment,
        topic = topic)
} catch (e: Throwable) {
    Logger.getInstance().logError("Failed to send problem report")
    Logger.getInstance().log(e)
}
