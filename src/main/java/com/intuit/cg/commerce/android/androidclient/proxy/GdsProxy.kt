/*
 * Requests a dynamic price token by posting a JSON body to the URL built from environment's GDS
 * base. It turns the JSON reply into a GdsResponse with Jackson, or passes on an error, through a
 * completion handler. environment must be assigned before getGdsToken is called. Each outcome is
 * logged through DelegatedLogger under the PROXY event, and each branch of the response callback
 * calls the handler once.
 */
package com.intuit.cg.commerce.android.androidclient.proxy

import android.content.Context

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.config.Environment
import com.intuit.cg.commerce.android.androidclient.dto.GdsResponse
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.cg.commerce.android.androidclient.proxy.ProxyConstants.Companion.AUTHORIZATION_HEADER
import com.intuit.cg.commerce.android.androidclient.proxy.ProxyConstants.Companion.INTUIT_TID_HEADER
import com.intuit.cg.commerce.android.androidclient.proxy.ProxyConstants.Companion.RETRY_COUNT
import com.intuit.cg.commerce.android.androidclient.service.DelegatedLogger
import com.intuit.cg.commerce.android.androidclient.web.HttpClient

import org.json.JSONObject

import java.util.HashMap
import java.util.UUID

object GdsProxy {
    /**
     * Must be set before getGdsToken runs, since reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var environment: Environment

    /**
     * A single Jackson mapper with the Kotlin module, reused for every response this object
     * parses.
     */
    private val mapper: ObjectMapper = jacksonObjectMapper()

    /**
     * Gets the gds token by sending a post request to /v1/dynamicPriceToken
     */
    fun getGdsToken(
        context: Context,
        token: String,
        packageName: String,
        skuToPurchase: String,
        payload: JSONObject,
        completionHandler: (GdsResponse?, CGCommerceError?) -> Unit
    ) {
        val url = "${environment.gdsBaseUrl}/v1/dynamicPriceToken"
        // The body has three keys, and payload is nested as a JSON object rather than a string.
        val jsonBody = JSONObject().apply {
            put("package_name", packageName)
            put("sku_mapping", skuToPurchase)
            put("payload", payload)
        }.toString()

        val headers = HashMap<String, String>()
        // The token is sent as the Authorization value exactly as given, with no prefix added.
        headers[AUTHORIZATION_HEADER] = token
        // A new random UUID is made for each call to serve as the transaction id header.
        headers[INTUIT_TID_HEADER] = UUID.randomUUID().toString()

        // RETRY_COUNT (3) is handed to HttpClient, and the callback gets either the parsed JSON
        // reply or an error.
        HttpClient.post(context, url, headers, RETRY_COUNT, jsonBody) { jsonResponse: JSONObject?,
                                                                        ceError: CGCommerceError? ->
            when {
                jsonResponse != null -> {
                    val gdsResponse: GdsResponse = try {
                        // Jackson reads the JSONObject's string form, and the anonymous
                        // TypeReference tells it the target type.
                        mapper.readValue( jsonResponse.toString(), object : TypeReference<GdsResponse>() {})
                    } catch (ex: Exception) {
                        DelegatedLogger.logUpdate(
                            CGCommerceEvent.PROXY,
                            LogSeverity.ERROR,
                            "Failed to deserialize Gds response for exception: ${ex.localizedMessage}"
                        )

                        // The handler's error carries only ex.cause, which may be null, and the
                        // exception message goes only to the log.
                        val completionHandlerError = CGCommerceError(
                            cause = ex.cause
                        )
                        completionHandler(null, completionHandlerError)
                        // Leaving the lambda here skips the success log and stops a second handler
                        // call.
                        return@post
                    }
                    DelegatedLogger.logUpdate(
                        CGCommerceEvent.PROXY,
                        LogSeverity.INFO,
                        "Successfully retrieved GDS token"
                    )
                    completionHandler(gdsResponse, null)
                }
                else -> {
                    DelegatedLogger.logUpdate(
                        CGCommerceEvent.PROXY,
                        LogSeverity.ERROR,
                        "Error received trying to get GDS token"
                    )
                    completionHandler(null, ceError)
                }
            }
        }
    }
}
