/*
 * Holds one optional URL per environment and picks the one matching an EnvironmentType.
 */
package com.intuit.intuitappshelllib.util

import com.intuit.intuitappshelllib.config.EnvironmentType

class UrlPerEnv {
    @JvmField
    var PROD: String? = null
    @JvmField
    var QA: String? = null
    @JvmField
    var E2E: String? = null

    fun getUrlForEnvironment(envType: EnvironmentType?): String? {
        // A null or any other type falls through to PROD; an unset URL for a matched environment
        // returns null with no fallback.
        if (envType != null) {
            when (envType) {
                EnvironmentType.QA -> {
                    return QA
                }
                EnvironmentType.E2E -> {
                    return E2E
                }
                EnvironmentType.PROD -> {
                    return PROD
                }
                else -> {
                }
            }
        }
        // If no environment passed in return PROD url
        return PROD
    }
}
