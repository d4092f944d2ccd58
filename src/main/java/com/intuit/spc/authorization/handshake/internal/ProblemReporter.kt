/*
 * Declares one hook that sends a problem-report message asynchronously.
 */
package com.intuit.spc.authorization.handshake.internal

interface ProblemReporter {
    fun sendProblemReportAsync(message: String)
}
