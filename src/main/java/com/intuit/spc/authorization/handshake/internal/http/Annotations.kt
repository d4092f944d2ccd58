package com.intuit.spc.authorization.handshake.internal.http

/** The call needs `Authorization: Bearer <access token>`. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthorizationRequired

/** The call carries the risk-profiling header. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RiskProfilingRequired

/** The call carries the risk-profiling header, with the time taken measured for [riskProfilerCallingContext]. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RiskProfilingRequiredWithTimeMeasurement(val riskProfilerCallingContext: RiskProfilerCallingContext)

/** The challenges the caller can handle, sent in `intuit_accept_authchallenge`. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AcceptedAuthChallenges(vararg val value: AuthChallenge)
