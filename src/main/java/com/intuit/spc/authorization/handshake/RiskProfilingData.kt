package com.intuit.spc.authorization.handshake

import com.google.gson.Gson
import kotlin.text.Charsets

/**
 * Class to contain client-side risk profiling data to send to the backend
 */
class RiskProfilingData(
    /**
     * Risk profiling session identifier
     */
    val sessionId: String?,

    /**
     * Adapter to get risk profiling session data from
     */
    val adapterId: String?,

    /**
     * Any details of error during client side profiling
     */
    val errorInfo: String?
) {
    /**
     * Gson serialises private fields too, so this version is written into the JSON alongside the
     * three properties.
     */
    private val version = 1L
    private fun toJson(): String {
        return Gson().toJson(this)
    }

    /**
     * Serializes the risk profiling info as UTF-8 encoded JSON
     */
    fun toData(): ByteArray {
        // UTF-8 is fixed so the bytes do not depend on the device default charset.
        return toJson().toByteArray(Charsets.UTF_8)
    }
}
