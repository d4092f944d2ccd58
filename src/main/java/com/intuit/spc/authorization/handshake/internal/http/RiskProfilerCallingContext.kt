/*
 * Identifies which flow requested profiling, used when reporting timings.
 */
package com.intuit.spc.authorization.handshake.internal.http

enum class RiskProfilerCallingContext {
    SIGN_IN,
    EVALUATE_AUTH,
    RETRIEVE_MERGE_CANDIDATES,
    HYDRATION_URL
}
