package com.intuit.spc.authorization.handshake.internal.http

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.BearerChallenge
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.WwwAuthenticateHeaderParser
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.http.exceptions.NoInternetConnectionException
import com.intuit.spc.authorization.handshake.internal.http.exceptions.UnexpectedResponseContentException
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import com.intuit.spc.authorization.util.NetworkUtil
import java.io.EOFException
import java.io.IOException
import java.lang.reflect.Type
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateExpiredException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Call
import retrofit2.Retrofit

/**
 * A wrapper of a Retrofit [Call] that performs common operations before calling the wrapped call and validates the response.
 */
class ErrorHandlingCall<T>(
    private val call: Call<T>,
    private val responseBodyType: Type,
    private val errorBodyType: Type,
    private val retrofit: Retrofit,
    private val context: Context,
    private val authProvider: AuthProvider,
    private val riskProfiler: RiskProfiler,
    val captchaProvider: CaptchaProvider,
    private val isAuthorizationRequired: Boolean,
    private val isRiskProfilingRequired: Boolean,
    private val riskProfilerCallingContext: RiskProfilerCallingContext?,
    private val authChallenges: List<AuthChallenge>
) {
    /**
     * Send the request and return the response.
     */
    suspend fun await(): T =
        validateResponse(
            sendRequest()
                .toRetrofitResponse()
        )

    /**
     * Send the request, and return the okhttp3 response.
     */
    suspend fun sendRequest(): Response =
        sendTransformedRequest { it }

    /**
     * Transform the request, send it, and return the okhttp3 response.
     *
     * @param[transform] A transform to apply to the request before sending.
     */
    suspend fun sendTransformedRequest(transform: (Request) -> Request): Response {
        // Perform the auth pipeline and create the request.
        val okHttpCall = retrofit.callFactory().newCall(transform(performAuthTasksAndInjectHeaders(call.request())))

        return try {
            executeCancellableCall(okHttpCall)
        } catch (t: Throwable) {
            // Every failure from enqueueing or awaiting the call is rethrown as the mapped
            // exception from handleExceptionDuringCall. A coroutine cancellation is rethrown as
            // itself, so the caller's cancellation is not reported as a network error.
            throw if (t is CancellationException) t else handleExceptionDuringCall(t)
        }
    }

    /**
     * Enqueues the given [call] and suspends until it completes; cancelling the coroutine cancels the call.
     */
    private suspend fun executeCancellableCall(call: okhttp3.Call): Response =
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                // Cancelling the OkHttp call makes it fail through onFailure. The continuation has
                // already been cancelled by then, so that late resume has no effect.
                call.cancel()
            }

            call.enqueue(object : Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    // OkHttp calls exactly one of these callbacks, so the continuation is resumed
                    // at most once.
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    // Any HTTP status, including 4xx and 5xx, arrives here as a normal response.
                    // Status checks happen later, in toRetrofitResponse and validateResponse.
                    continuation.resume(response)
                }
            })
        }

    /**
     * Handles a [Throwable] that occurred during attempted execution of a network call.
     */
    private fun handleExceptionDuringCall(exception: Throwable): Throwable {
        Logger.getInstance().logError("Exception occurred during network call to ${call.request().url}")
        Logger.getInstance().log(exception)

        return when {
            // Missing connectivity wins over every other cause. A timeout while the device is
            // offline is reported as no internet, not as a timeout.
            NetworkUtil.isNetworkAvailable(context) == false -> NoInternetConnectionException(context, exception)
            // The whole cause chain is searched, because a TLS failure usually wraps the
            // certificate exception rather than being it.
            exception.hasCause { it is CertificateExpiredException } ->
                NetworkCommunicationException(
                    context.getString(R.string.certificate_expired_exception_message),
                    exception
                )
            // UnknownHostException and SocketTimeoutException are matched only as the top-level
            // exception, never as a nested cause.
            exception is UnknownHostException -> NetworkCommunicationException(context.getString(R.string.network_exception_unknown_host), exception)
            exception is SocketTimeoutException -> NetworkCommunicationException(context.getString(R.string.network_exception_request_timed_out), exception)
            else -> NetworkCommunicationException(context.getString(R.string.unexpected_error_occurred), exception)
        }
    }

    /**
     * True if the receiver or any of its ancestor causes satisfy the given predicate
     */
    private fun Throwable?.hasCause(predicate: (Throwable) -> Boolean): Boolean =
        this?.let {
            // The recursion stops when cause is null. A cause chain that loops back on itself
            // would recurse without end.
            predicate(this) || cause.hasCause(predicate)
        } ?: false

    /**
     * Performs the common pipeline of auth-related tasks (e.g. risk profiling, checking authorization, etc) and injects
     * them as headers in the request.
     */
    private suspend fun performAuthTasksAndInjectHeaders(request: Request): Request {
        val builder: Request.Builder = request.newBuilder()

        // checkAuthorization suspends and may throw. In that case no request is built and nothing
        // is sent.
        if (isAuthorizationRequired) builder.addHeader("Authorization", "Bearer ${authProvider.checkAuthorization()}")

        if (isRiskProfilingRequired) {
            // Each profiler header is added with addHeader, so a name that is already on the
            // request gets a second value instead of replacing the first.
            riskProfiler.profileForHttpHeaders(riskProfilerCallingContext).forEach {
                builder.addHeader(it.key, it.value)
            }
        }

        if (authChallenges.isNotEmpty()) {
            // All challenges go into one header, joined by single spaces. With two challenges A
            // and B the value is "A B".
            builder.addHeader("intuit_accept_authchallenge", authChallenges.joinToString(" ") { it.toString() })
        }

        return builder.build()
    }

    /**
     * Validates the given [retrofitResponse]. If it is unsuccessful, an exception is thrown. Otherwise, the response
     * body is returned.
     */
    fun validateResponse(retrofitResponse: retrofit2.Response<T>): T {
        return try {
            if (retrofitResponse.isSuccessful) {
                // A successful status with a null converted body is treated as bad content. It
                // never returns null as T.
                retrofitResponse.body() ?: throw UnexpectedResponseContentException(context)
            } else {
                // handleServiceErrorResponse runs first and may throw a more specific exception
                // itself. If it returns, the status-based handling below runs.
                handleServiceErrorResponse(retrofitResponse)

                when (retrofitResponse.code()) {
                    // If the WWW-Authenticate header yields no usable error, this falls through to
                    // the generic HTTP exception below.
                    401, 403 -> handleWwwAuthenticateBearerError(retrofitResponse.raw())
                    404 -> throw NetworkCommunicationException.createResourceNotFoundException(retrofitResponse.raw().request.url.toUrl(), context)
                }

                // This is reached for every unsuccessful status not thrown above, including 401
                // and 403 when nothing specific was found.
                throw NetworkCommunicationException.createHttpException(retrofitResponse.code(), retrofitResponse.message(), context)
            }
        } catch (e: Exception) {
            Logger.getInstance().logError("Error response from call to ${call.request().url}")
            Logger.getInstance().log(e)

            // The catch also sees the exceptions thrown in the try above. Only
            // NetworkCommunicationException passes through unchanged. Anything else, such as
            // UnexpectedResponseContentException, is wrapped as an HTTP exception with the status
            // code.
            when (e) {
                // Re-throw exceptions we have already handled.
                is NetworkCommunicationException -> throw e
                // Create an appropriate exception.
                else -> throw NetworkCommunicationException.createHttpException(retrofitResponse.code(), retrofitResponse.message(), e, context)
            }
        }
    }

    /**
     * Converts the response to the expected body type nondestructively.
     */
    @Suppress("UNCHECKED_CAST")
    fun Response.convertSuccessfulBodyNonDestructive(): T {
        return try {
            // peekBody buffers a copy of the body, so the original body can still be read
            // afterwards. With Long.MAX_VALUE the whole body is copied.
            retrofit
                .responseBodyConverter<T>(responseBodyType, arrayOf())
                .convert(peekBody(Long.MAX_VALUE))
        } catch (t: Throwable) {
            throw handleBodyConversionException(t)
        } as T
    }

    /**
     * Converts the response to a Retrofit [retrofit2.Response], parsing in the expected type if successful, and
     * keeping the raw body (or an empty one) if not.
     */
    @Suppress("UNCHECKED_CAST")
    fun Response.toRetrofitResponse(): retrofit2.Response<T> {
        return try {
            if (isSuccessful) {
                retrofit2.Response.success(
                    retrofit
                        .responseBodyConverter<T>(responseBodyType, arrayOf())
                        .convert(body),
                    this
                )
            } else {
                // Only used to convert the body into a response object for further processing; can give empty string.
                retrofit2.Response.error<T>(body ?: "".toResponseBody("application/json".toMediaTypeOrNull()), this)
            }
        } catch (t: Throwable) {
            throw handleBodyConversionException(t)
        } as retrofit2.Response<T>
    }

    /**
     * Creates the appropriate exception for a failure while converting the response object to the
     * [responseBodyType].
     */
    private fun Response.handleBodyConversionException(exception: Throwable) =
        when (exception) {
            is MalformedJsonException,
            is JsonSyntaxException,
            is IllegalStateException,
            is MalformedURLException,
            is EOFException -> UnexpectedResponseContentException(context, exception)

            else -> NetworkCommunicationException.createHttpException(code, message, exception, context)
        }

    /**
     * Creates the [ServiceErrorResponse] from the [response] and handles the error.
     */
    private fun handleServiceErrorResponse(response: retrofit2.Response<T>) {
        val serviceErrorResponse =
            try {
                // string() consumes the error body, so it can be read only once. A parse failure,
                // or a null errorBody hitting the !!, yields null and does not throw.
                Gson().fromJson<ServiceErrorResponse>(response.errorBody()!!.string(), errorBodyType)
            } catch (ex: Exception) {
                // Keeps only the text after the last dot of the type name, for a short log line.
                val errorBodyTypeName = errorBodyType.toString().split(".").last()

                Logger.getInstance().logDebug("Failed to parse response error body into $errorBodyTypeName.")
                Logger.getInstance().log(ex)

                null
            }

        // When parsing fails, no service-specific handling happens and the status-based checks run
        // instead.
        serviceErrorResponse?.handleResponse(response.raw(), context, authProvider)
    }

    private fun handleWwwAuthenticateBearerError(response: Response) {
        // Checks the "WWW-Authenticate:" header for a Bearer token error as a final attempt to get the error from
        // the response.

        val wwwAuthenticateHeader = response.header("WWW-Authenticate")

        // Any failure while parsing the header is only logged, so the caller falls back to the
        // generic HTTP exception.
        try {
            // Try to parse the error from the header.
            if (WwwAuthenticateHeaderParser.isHeaderLikelyToBeBearerTokenWwwAuthenticateFormatted(wwwAuthenticateHeader)) {
                // Only the first challenge is read. If it is not a BearerChallenge, the cast
                // throws and the header is ignored.
                val errorField = WwwAuthenticateHeaderParser.parse(wwwAuthenticateHeader)
                    .challenges[0]
                    .let { it as BearerChallenge }

                val errorCode = errorField.error
                // With no description, the error code doubles as the message, so "invalid_token"
                // alone gives errorMessage "invalid_token".
                val errorMessage = errorField.errorDescription ?: errorCode
                when {
                    // An expired token is recognised only when the code is invalid_token and the
                    // message begins with "token expired", case-insensitively.
                    errorCode?.lowercase(Locale.getDefault()) == "invalid_token"
                        && errorMessage?.lowercase(Locale.getDefault())?.startsWith("token expired") == true
                    -> throw AuthorizationServerException.createAuthorizationServerException(
                        context,
                        null,
                        AuthorizationServerError.INVALID_TOKEN
                    )
                    // If both fields are null, nothing is thrown and the method returns normally.
                    errorCode != null || errorMessage != null -> {
                        val errorCodeTag = context.getString(R.string.alert_dialog_server_error_tag)
                        val errorDescriptionTag =
                            context.getString(R.string.alert_dialog_error_description_tag)

                        throw NetworkCommunicationException(
                            "$errorCodeTag$errorCode, $errorDescriptionTag$errorMessage"
                        )
                    }
                }
            }
        } catch (exception: Exception) {
            // Only the intended NetworkCommunicationException escapes. The expired-token
            // AuthorizationServerException is caught here and merely logged, unless it is a
            // subtype of NetworkCommunicationException.
            when (exception) {
                is NetworkCommunicationException -> throw exception
                else -> Logger.getInstance().log(exception)
            }
        }
    }
}
