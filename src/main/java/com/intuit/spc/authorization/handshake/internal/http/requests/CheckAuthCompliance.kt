package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService

/**
 * Checks whether the user satisfies the target authentication assurance level and the
 * provided policies.
 *
 * @param targetAal The value of the target authentication assurance level. Optional.
 * @param policyNames A [List] of policy names which represent authentication policies.
 */
suspend fun HttpClient.checkAuthCompliance(
    targetAal: Int?,
    policyNames: List<String>
): Boolean {
    val response = accessService.checkAuthCompliance(
        AccessService.CheckAuthComplianceRequest(targetAal, policyNames.map {
            // Only names are sent; state stays null because the server evaluates each policy.
            Policy(name = it, attributes = null)
        })
    ).await()
    // The server's verdict is returned as is; an empty policy list still sends a request and
    // relies on the server's answer.
    return response.isCompliant
}
