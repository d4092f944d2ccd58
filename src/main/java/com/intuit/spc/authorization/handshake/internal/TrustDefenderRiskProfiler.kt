/*
 * Profiles the device through the TrustDefender SDK and turns the outcome into request headers.
 * The constructor configures the shared TrustDefender instance once. profile() then runs one
 * profiling request under a fresh session id and always resumes with a ProfileResult, placing any
 * failure in its error field rather than throwing. getHttpHeaders converts that result into the
 * risk profiling header and, on error, an error context header.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.http.RiskProfiler
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilerCallingContext
import com.intuit.spc.authorization.util.TimedMeasurement
import com.dalsalio.TrustDefender.Config
import com.dalsalio.TrustDefender.EndNotifier
import com.dalsalio.TrustDefender.Profile
import com.dalsalio.TrustDefender.THMStatusCode
import com.dalsalio.TrustDefender.TrustDefender
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Risk profiler that sends risk profiling header to the server using TrustDefender SDK
 */
class TrustDefenderRiskProfiler(
    private val adapterId: String,
    threatMetrixOrganizationId: String,
    context: Context,
    cacheProvider: CacheProvider,
    private val testingForceFailure: Boolean = false,
    onFailure: (String) -> Unit,
    onTimedMeasurement: (RiskProfilerCallingContext, TimedMeasurement) -> Unit
): RiskProfiler(
    cacheProvider,
    onFailure,
    onTimedMeasurement,
    testingForceFailure
) {
    init {
        // Any Throwable during setup is logged and swallowed, so constructing the profiler never
        // fails here; later profile calls report their own failures.
        try {
            Logger.getInstance().logInfo("Initializing TrustDefender")
            TrustDefender.getInstance().init(
                Config()
                    .setTimeout(25, TimeUnit.SECONDS)
                    .setFPServer("pf.profiling.example")
                    .setContext(context)
                    .setOrgId(threatMetrixOrganizationId))
        } catch (t: Throwable) {
            Logger.getInstance().log(t)
        }
    }

    /**
     * Obtains device profiling data for this [RiskProfiler] instance and sends it to the server
     * using TrustDefender SDK.
     */
    @Throws(Exception::class)
    override suspend fun profile(): ProfileResult = suspendCoroutine { continuation ->
        val sessionId = UUID.randomUUID().toString()
        // Exceptions thrown while starting the request, including the forced testing failure, land
        // in the catch below and become a ProfileResult carrying the locally generated session id.
        try {
            if (testingForceFailure) {
                throw Exception("Forced failure in client for testing")
            }
            TrustDefender.getInstance().doProfileRequest(
                sessionId,
                object : EndNotifier {
                    override fun complete(result: Profile.Result) {
                        Logger.getInstance().logInfo(
                            "TrustDefender profiling completed with status: ${result.status.name}"
                        )
                        // This result uses the session id reported by the SDK, and any status
                        // other than THM_OK becomes an Exception named after the status.
                        val res = ProfileResult(
                            result.sessionID,
                            if(result.status != THMStatusCode.THM_OK) {
                                Exception(result.status.name)
                            } else null
                        )
                        continuation.resume(res)
                    }
                })
        } catch (t: Exception) {
            Logger.getInstance().log(t)
            val res = ProfileResult(
                sessionId,
                t
            )
            continuation.resume(res)
        }
    }

    override fun getHttpHeaders(profileResult: ProfileResult): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        // Example: adapterId "a1" and session "s9" give "a1&s9"; with an error, the value becomes
        // "a1&s9&SERVICE_UNAVAILABLE".
        headers["intuit_risk_profiling_data"] = "$adapterId&${profileResult.sessionId}"
        if(profileResult.error != null) {
            headers["intuit_risk_profiling_data"] += "&SERVICE_UNAVAILABLE"
            // The error message is sent as the error context, or "Unknown" when the exception has
            // no message.
            headers["intuit_errorcontext"] = profileResult.error.message ?: "Unknown"
        }
        return headers
    }
}
