/*
 * Supplies risk-profiling HTTP headers by reusing a cached session ID less than an hour old, or by
 * running a fresh profile through the subclass. profileForHttpHeaders drives the flow:
 * getCachedOrDoProfile picks the cache or profileAndCacheSessionId, the result's error sets
 * isLastProfileSuccessful, and getHttpHeaders turns the result into headers. Error-free fresh
 * results are written back to the CacheProvider with the current time. Profiling or storage errors
 * are logged and passed to onFailure. A timing is started and reported only when a calling context
 * is given.
 */
package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.util.TimedMeasurement
import java.util.Date
import kotlin.math.abs

abstract class RiskProfiler(
    private val cacheProvider: CacheProvider,
    private val onFailure: (error: String) -> Unit,
    private val onTimedMeasurement: (RiskProfilerCallingContext, TimedMeasurement) -> Unit,
    private val testingForceFailure: Boolean
) {
    interface CacheProvider {
        fun getSessionId(): String?
        fun setSessionId(sessionId: String)

        fun getSessionIdSavedDateTime(): Date?
        fun setSessionIdSavedDateTime(dateTime: Date)
    }

    /**
     * Updated on every profileForHttpHeaders call; true when the latest result, cached or fresh,
     * had no error.
     */
    var isLastProfileSuccessful: Boolean = false

    data class ProfileResult(val sessionId: String, val error: Throwable?)

    suspend fun profileForHttpHeaders(riskProfilerCallingContext: RiskProfilerCallingContext?): Map<String, String> {
        Logger.getInstance().logInfo("Requesting risk profiling session ID")

        val measurement = riskProfilerCallingContext?.let {
            TimedMeasurement()
        }

        val result: ProfileResult = getCachedOrDoProfile()
        isLastProfileSuccessful = result.error == null
        val httpHeaders = getHttpHeaders(result)

        if(riskProfilerCallingContext != null && measurement != null) {
            onTimedMeasurement(riskProfilerCallingContext, measurement)
        }

        return httpHeaders
    }

    suspend fun getCachedOrDoProfile(): ProfileResult {
        // The forced-failure flag bypasses the cache, so every call runs profile().
        if (testingForceFailure) {
            return profileAndCacheSessionId()
        }

        val cachedResp = getCachedProfileResult()

        return cachedResp ?: profileAndCacheSessionId()
    }

    private fun getCachedProfileResult(): ProfileResult? {
        return try {
            val storedSessionId = cacheProvider.getSessionId() ?: return null
            val storedDateTime = cacheProvider.getSessionIdSavedDateTime() ?: return null

            // A cached session ID is reused for up to one hour
            if (abs(Date().time - storedDateTime.time) < 60 * 60 * 1000) {
                Logger.getInstance().logInfo("Using cached profile result")
                ProfileResult(storedSessionId, null)
            } else null
        } catch (e: Exception) {
            Logger.getInstance().logWarn("Exception while accessing SecureData for Session ID: $e")
            null
        }
    }

    private suspend fun profileAndCacheSessionId(): ProfileResult {
        Logger.getInstance().logInfo("Starting risk profiling from profileAndCacheSessionId")
        val result = profile()
        // Only error-free results are cached; the result is returned either way.
        if (result.error == null) {
            try {
                cacheProvider.setSessionId(result.sessionId)
                cacheProvider.setSessionIdSavedDateTime(Date())
            } catch (e: Exception) {
                Logger.getInstance().logError("Error storing sessionId: ${e.message ?: e}")
                onFailure(e.message ?: e.toString())
            }
        } else {
            Logger.getInstance().logError("Risk Profile error: ${result.error.message ?: result.error}")
            onFailure(result.error.message ?: result.error.toString())
        }
        return result
    }

    /**
     * A non-null error in the returned result marks the profile as failed.
     */
    protected abstract suspend fun profile(): ProfileResult
    protected abstract fun getHttpHeaders(profileResult: ProfileResult): Map<String, String>
}
