package com.intuit.spc.authorization.dto

/**
 * The identity server environment; its name is the suffix of the environment-specific configuration keys.
 */
enum class IdentityEnvironment {
    QA,
    PERF,
    PERFTAX,
    PROD,
    PRODTAX,
    E2E,
    E2ETAX
}
