/*
 * Sends this library's HTTP traffic through one OkHttp client that has 60-second timeouts, a
 * TLSSocketFactory paired with the platform default trust manager, an interceptor that fills in
 * standard headers, and a logging network interceptor. sendHttpRequest converts a Request into an
 * okhttp3 request, runs it synchronously and wraps the reply in a Response; on failure it logs
 * extra detail for DNS errors and rethrows. Four Retrofit services are built lazily on the same
 * client, each against its own base URL and with an ErrorHandlingCallAdapterFactory given a
 * service-specific error response class. The companion holds header names, the cached device-info
 * JSON, authorization header formats and a coroutine launcher.
 */
package com.intuit.spc.authorization.handshake.internal.http

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.Base64
import com.intuit.spc.authorization.DeviceInfo
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.WebHeaderCollection
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.http.services.ConfigurationService
import com.intuit.spc.authorization.handshake.internal.http.services.error.AuthorizationServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.ConfigurationServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask
import com.intuit.spc.authorization.util.NetworkUtil
import java.net.URL
import java.net.UnknownHostException
import java.security.KeyStore
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Constructor values are read when okHttpClient and the lazy services are built; offeringId goes
 * into every request's intuit_offeringid header unless the request already sets that header.
 */
class HttpClient(
    val context: Context,
    val accessServerBaseUrl: String,
    val accountsServerBaseUrl: String,
    val authorizationServerBaseUrl: String,
    val configurationServerBaseUrl: String,
    val authProvider: AuthProvider,
    val riskProfiler: RiskProfiler,
    val captchaProvider: CaptchaProvider,
    val offeringId: String
) {
    /**
     * Input to generateHttpRequest. Header entries with null values are skipped. For POST and PUT,
     * both content and a Content-Type entry must be non-null, or building the request throws
     * NullPointerException.
     */
    class Request @JvmOverloads constructor(
        val transactionName: String,
        val url: URL,
        val method: Method,
        val headers: Map<String, String?>,
        val content: ByteArray? = null
    ) {
        /**
         * Each value maps to one builder call in generateHttpRequest; GET sends no body even when
         * content is set.
         */
        enum class Method {
            GET,
            POST,
            PUT
        }

        /**
         * Decoded as UTF-8 once, at construction; null when there is no content.
         */
        val contentText = content?.let { String(it, Charsets.UTF_8) }
    }

    open class Response(
        val url: URL,
        val statusCode: Int,
        val responseMessage: String,
        val headers: WebHeaderCollection,
        val content: ByteArray?
    ) {
        /**
         * bytes() reads the whole body into memory and consumes it. content is null only when
         * OkHttp supplies no body. Headers are copied as a multimap, so a repeated header name
         * keeps all of its values.
         */
        constructor(okHttpResponse: okhttp3.Response) : this(
            url = okHttpResponse.request.url.toUrl(),
            statusCode = okHttpResponse.code,
            responseMessage = okHttpResponse.message,
            headers = WebHeaderCollection().apply { setComplexHeaders(okHttpResponse.headers.toMultimap()) },
            content = okHttpResponse.body?.bytes()
        )

        val contentText = content?.let { String(it, Charsets.UTF_8) }

        /**
         * Starts null and is never assigned in this class; callers may attach an error to a
         * returned response.
         */
        var error: Exception? = null
    }

    /**
     * Blocks the calling thread, so on Android it must run off the main thread, for example inside
     * launchNetworking. Non-2xx statuses come back as a normal Response; only transport failures
     * throw.
     */
    fun sendHttpRequest(request: Request): Response {
        val httpRequest = generateHttpRequest(request)

        return try {
            okHttpClient.newCall(httpRequest).execute().let { response ->
                Response(response)
            }
        } catch (exception: Exception) {
            // DNS failures log extra diagnostics first and then follow the same rethrow rule as
            // every other exception.
            if (exception is UnknownHostException) {
                handleUnknownHostException(exception, request.url)
            }

            // The original exception is rethrown when NetworkUtil reports connectivity; otherwise
            // a no-internet exception built from context and the original is thrown instead.
            throw if (NetworkUtil.isNetworkAvailable(context)) {
                exception
            } else {
                NetworkCommunicationException.createNoInternetConnectionException(context, exception)
            }
        }
    }

    /**
     * Brackets the diagnostics with begin and end markers so they can be found together in the
     * log: the exception, the endpoint, the default locale and the active network state.
     */
    private fun handleUnknownHostException(exception: UnknownHostException, endpoint: URL) {
        Logger.getInstance().logInfo("----- Begin UnknownHostException -----")
        Logger.getInstance().log(exception)
        Logger.getInstance().logInfo("Endpoint: $endpoint")
        Logger.getInstance().logInfo("Locale: ${Locale.getDefault()}")
        logActiveNetworkInfo()
        Logger.getInstance().logInfo("----- End UnknownHostException -----")
    }

    /**
     * Runs only on API 23 and above, where activeNetwork exists. Any Throwable is logged and
     * swallowed, so collecting diagnostics never replaces the exception that sendHttpRequest is
     * about to throw.
     */
    private fun logActiveNetworkInfo() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val activeNetwork = connectivityManager.activeNetwork
                val linkProperties = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                val defaultProxy = connectivityManager.defaultProxy

                Logger.getInstance().logInfo("NetworkInfo: $activeNetwork")
                Logger.getInstance().logInfo("LinkProperties: $linkProperties")
                Logger.getInstance().logInfo("NetworkCapabilities: $networkCapabilities")
                Logger.getInstance().logInfo("DefaultProxy: $defaultProxy")
            }
        } catch (exception: Throwable) {
            Logger.getInstance().log(exception)
        }
    }

    private fun generateHttpRequest(request: Request): okhttp3.Request {
        val builder = okhttp3.Request.Builder()
            .url(request.url)
            .addAllHeaders(request.headers)

        // A lambda, so GET never reads content or Content-Type. An unparseable Content-Type gives
        // a null media type rather than an error.
        val getBody = {
            request.content!!.toRequestBody(
                request.headers[CONTENT_TYPE_HEADER_NAME]!!.toMediaTypeOrNull()
            )
        }

        when (request.method) {
            Request.Method.GET -> builder.get()
            Request.Method.POST -> builder.post(getBody())
            Request.Method.PUT -> builder.put(getBody())
        }

        return builder.build()
    }

    /**
     * Built once per HttpClient during construction, before any of the lazy services that use it.
     * The check in getDefaultTrustManager can make construction fail.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .sslSocketFactory(TLSSocketFactory(), getDefaultTrustManager())
        .addInterceptor { chain ->
            // Standard headers are added only where the request doesn't already set them
            val requestBuild = chain.request().newBuilder()
            // getStandardHeaders is called again for each request, so every call gets a fresh
            // intuit_tid UUID. For example, a request that already sets Accept keeps its own value
            // and still receives the other nine standard headers.
            getStandardHeaders().entries.forEach {
                if (chain.request().headers[it.key] == null) {
                    requestBuild.addHeader(it.key, it.value)
                }
            }

            chain.proceed(requestBuild.build())
        }
        .addNetworkInterceptor(
            HttpLoggingInterceptor { message ->
                Logger.getInstance().logInfo(message)
            }.apply {
                // Read once while the client is built, so changing the log level afterwards does
                // not change this interceptor. BODY logs full bodies; otherwise only headers are
                // logged, with the Authorization and Set-Cookie values redacted.
                if (Logger.getInstance().isLoggable(Logger.LogLevel.SENSITIVE)) {
                    level = HttpLoggingInterceptor.Level.BODY
                } else {
                    level = HttpLoggingInterceptor.Level.HEADERS

                    redactHeader(AUTHORIZATION_HEADER_NAME)
                    redactHeader(SET_COOKIE_HEADER_NAME)
                }
            })
        .build()

    /**
     * Created on first access and cached. All four services share okHttpClient and therefore its
     * headers, timeouts and TLS setup. Accounts and access both use IUSServiceErrorResponse.
     */
    val accountsService: AccountsService by lazy {
        Retrofit.Builder()
            .baseUrl(accountsServerBaseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory(IUSServiceErrorResponse::class.java, context, authProvider, riskProfiler, captchaProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create<AccountsService>(AccountsService::class.java)
    }

    /**
     * Same construction as accountsService, but errors are typed as
     * AuthorizationServiceErrorResponse.
     */
    val authorizationService: AuthorizationService by lazy {
        Retrofit.Builder()
            .baseUrl(authorizationServerBaseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory(AuthorizationServiceErrorResponse::class.java, context, authProvider, riskProfiler, captchaProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create<AuthorizationService>(AuthorizationService::class.java)
    }

    /**
     * Same construction, with ConfigurationServiceErrorResponse and the configuration base URL.
     */
    val configurationService: ConfigurationService by lazy {
        Retrofit.Builder()
            .baseUrl(configurationServerBaseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory(ConfigurationServiceErrorResponse::class.java, context, authProvider, riskProfiler, captchaProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create<ConfigurationService>(ConfigurationService::class.java)
    }

    val accessService: AccessService by lazy {
        Retrofit.Builder()
            .baseUrl(accessServerBaseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory(IUSServiceErrorResponse::class.java, context, authProvider, riskProfiler, captchaProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create<AccessService>(AccessService::class.java)
    }

    /**
     * Generic form of the builder used by the four services; reified parameters let R::class and
     * E::class resolve at each call site.
     */
    private inline fun <reified R : Any, reified E : ServiceErrorResponse> createService(baseUrl: String): R {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory(E::class.java, context, authProvider, riskProfiler, captchaProvider))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create<R>(R::class.java)
    }

    /**
     * Locale.toString gives a value such as en_US, which becomes en-US for Accept-Language and
     * intuit_locale, while intuit_country takes only US. Cache-Control asks that responses not be
     * cached or stored.
     */
    private fun getStandardHeaders() = mapOf(
        USER_AGENT_HEADER_NAME to HttpUserAgent.getInstance().text,
        ACCEPT_LANGUAGE_HEADER_NAME to Locale.getDefault().toString().replace("_", "-"),
        CACHE_CONTROL_HEADER_NAME to "no-cache, no-store",
        ACCEPT_HEADER_NAME to "application/json",
        DEVICE_INFO_HEADER_NAME to deviceInfoHeaderValue,
        TRANSACTION_ID_HEADER_NAME to UUID.randomUUID().toString(),
        DEVICE_ID_HEADER_NAME to DeviceInfo.getDeviceId(context),
        LOCALE_HEADER_NAME to Locale.getDefault().toString().replace("_", "-"),
        COUNTRY_HEADER_NAME to Locale.getDefault().country,
        OFFERING_ID_HEADER_NAME to offeringId
    )

    /**
     * addHeader appends rather than replaces, so a name already present on the builder ends up
     * with two values.
     */
    private fun okhttp3.Request.Builder.addAllHeaders(headers: Map<String, String?>) = apply {
        headers.forEach { (field, value) ->
            if (value != null) {
                addHeader(field, value)
            }
        }
    }

    /**
     * header() replaces any existing values for the name, unlike addAllHeaders.
     */
    private fun okhttp3.Request.Builder.setAllHeaders(headers: Map<String, String?>) = apply {
        headers.forEach { (field, value) ->
            if (value != null) {
                header(field, value)
            }
        }
    }

    /**
     * The constants without private are readable outside this class, and their values are the
     * exact wire header names.
     */
    companion object {
        private const val USER_AGENT_HEADER_NAME = "User-Agent"
        private const val CONTENT_TYPE_HEADER_NAME = "Content-Type"
        private const val ACCEPT_LANGUAGE_HEADER_NAME = "Accept-Language"
        private const val CACHE_CONTROL_HEADER_NAME = "Cache-Control"
        private const val ACCEPT_HEADER_NAME = "Accept"
        private const val LOCALE_HEADER_NAME = "intuit_locale"
        private const val COUNTRY_HEADER_NAME = "intuit_country"
        private const val DEVICE_INFO_HEADER_NAME = "intuit_device_info"
        const val AUTHORIZATION_HEADER_NAME = "Authorization"
        private const val DEVICE_ID_HEADER_NAME = "intuit_deviceid"
        private const val TRANSACTION_ID_HEADER_NAME = "intuit_tid"
        const val AUTH_CONTEXT_ID_HEADER_NAME = "intuit_auth_context_id"
        private const val SET_COOKIE_HEADER_NAME = "Set-Cookie"
        const val OFFERING_ID_HEADER_NAME = "intuit_offeringid"

        /**
         * Resolved when the companion is first initialized, so every launchNetworking job runs on
         * the AuthorizationTask executor.
         */
        private val fixedThreadPoolContext: CoroutineDispatcher = AuthorizationTask.getExecutor().asCoroutineDispatcher()

        /**
         * Computed once per process and shared by all HttpClient instances. If a put fails, the
         * fields added so far are kept and that partial JSON is still sent.
         */
        private val deviceInfoHeaderValue: String by lazy {
            val deviceInfo = JSONObject()
            try {
                HttpUserAgent.getInstance().let {
                    deviceInfo.put("userAgent", it.text)
                    deviceInfo.put("platform", "Android")
                    deviceInfo.put("make", Build.MANUFACTURER)
                    deviceInfo.put("model", Build.MODEL)
                    deviceInfo.put("os", "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})")
                }
            } catch (exception: JSONException) {
                Logger.getInstance().log(exception)
            }
            deviceInfo.toString()
        }

        /**
         * Each call creates a new scope with no parent, so jobs are not cancelled together; a
         * caller cancels through the returned Job.
         */
        fun launchNetworking(function: suspend () -> Unit): Job {
            return CoroutineScope(fixedThreadPoolContext).launch {
                function()
            }
        }

        /**
         * For example, token "abc" gives "Bearer abc".
         */
        fun getAuthorizationHeaderValue(accessToken: String): String =
            "Bearer $accessToken"

        /**
         * Credentials are joined with a colon and Base64-encoded in the standard alphabet without
         * line breaks. For example, clientId "a" and secret "b" give "a:b", so the value is "Basic
         * YTpi".
         */
        fun getClientBasicAuthorizationHeaderValue(clientId: String, clientSecret: String): String =
            "Basic ${Base64.encodeToString("$clientId:$clientSecret".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}"

        /**
         * Initializing with a null KeyStore loads the platform's default trusted certificates.
         * OkHttp needs exactly one X509TrustManager to pair with the custom socket factory, so any
         * other result throws IllegalStateException while the client is being built.
         */
        private fun getDefaultTrustManager(): X509TrustManager {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
                "Unexpected default trust managers:${Arrays.toString(trustManagers)}"
            }

            return trustManagers[0] as X509TrustManager
        }
    }
}
