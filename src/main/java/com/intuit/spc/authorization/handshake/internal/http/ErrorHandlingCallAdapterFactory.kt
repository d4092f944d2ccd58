/*
 * Supplies Retrofit with adapters that wrap a service method's raw call in an ErrorHandlingCall.
 * When Retrofit asks for an adapter, `get` checks the return type and reads the method's
 * annotations once into flags and a challenge list. The returned adapter then passes those values,
 * together with the factory's shared error type, context, auth provider, risk profiler and captcha
 * provider, into every new call. Methods returning anything else are left to other factories.
 */
package com.intuit.spc.authorization.handshake.internal.http

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts service methods returning [ErrorHandlingCall], reading the method's auth, risk-profiling and
 * accepted-challenge annotations.
 */
class ErrorHandlingCallAdapterFactory(
    private val errorBodyType: Class<out ServiceErrorResponse>,
    private val context: Context,
    private val authProvider: AuthProvider,
    private val riskProfiler: RiskProfiler,
    private val captchaProvider: CaptchaProvider
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory.
        if (getRawType(returnType) != ErrorHandlingCall::class.java) return null
        // A raw ErrorHandlingCall has no response type to read, so setup fails at once with an
        // IllegalStateException.
        check(returnType is ParameterizedType) { "ErrorHandlingCall must be parameterized" }
        // For ErrorHandlingCall<Foo> this is Foo, and a wildcard such as `? extends Foo` also
        // gives Foo.
        val responseType = getParameterUpperBound(0, returnType)

        val isAuthorizationRequired = annotations.any { it is AuthorizationRequired }
        val timeMeasurement = annotations.filterIsInstance<RiskProfilingRequiredWithTimeMeasurement>().firstOrNull()
        // The time-measuring annotation implies risk profiling, so either annotation sets the
        // flag.
        val isRiskProfilingRequired = timeMeasurement != null || annotations.any { it is RiskProfilingRequired }
        // Challenges from every AcceptedAuthChallenges annotation are joined in order. A method
        // without one gets an empty list.
        val challenges = annotations.filterIsInstance<AcceptedAuthChallenges>().flatMap { it.value.toList() }

        return object : CallAdapter<Any, ErrorHandlingCall<Any>> {
            override fun responseType(): Type = responseType

            /**
             * Each Retrofit call gets a fresh wrapper, while the annotation-derived values are
             * shared by all calls to the same method.
             */
            override fun adapt(call: Call<Any>): ErrorHandlingCall<Any> = ErrorHandlingCall(
                call,
                responseType,
                errorBodyType,
                retrofit,
                context,
                authProvider,
                riskProfiler,
                captchaProvider,
                isAuthorizationRequired,
                isRiskProfilingRequired,
                timeMeasurement?.riskProfilerCallingContext,
                challenges
            )
        }
    }
}
