/*
 * Wraps the HTTP calls to a commerce cart service behind callback functions on a singleton. Each
 * function builds a URL from environment.cgcsBaseUrl, a resource path and the taxYear and catalog
 * query values, then sends it through HttpClient. The response body, turned to a string, is parsed
 * into a DTO with Jackson for getCarts and placeOrder and with Gson for the rest. The result or
 * the HttpClient error goes to completionHandler, and the outcome is logged through
 * DelegatedLogger. environment is the only shared mutable state and must be assigned before any
 * function is called.
 */
package com.intuit.cg.commerce.android.androidclient.proxy

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.config.Environment
import com.intuit.cg.commerce.android.androidclient.dto.BillingInfoRequest
import com.intuit.cg.commerce.android.androidclient.dto.CgCartResponse
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderRequest
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderResponse
import com.intuit.cg.commerce.android.androidclient.dto.ProductFamilyEntity
import com.intuit.cg.commerce.android.androidclient.enums.CGCatalog
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.cg.commerce.android.androidclient.service.DelegatedLogger
import com.intuit.cg.commerce.android.androidclient.web.HttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CgcsProxy {
    /**
     * Used only by getCarts and placeOrder. jacksonObjectMapper registers the Kotlin module, so
     * Kotlin classes with constructor parameters can be built from JSON.
     */
    private val mapper: ObjectMapper = jacksonObjectMapper()

    /**
     * Each request function reads this first to build its URL, so calling one before assigning it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var environment: Environment

    fun getCarts(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: CGCatalog,
        completionHandler: (CgCartResponse?, CGCommerceError?) -> Unit
    ) {
        // Query values are interpolated as given, with no URL encoding. catalog is a CGCatalog
        // here, so its toString() text is what is sent.
        val url = "${environment.cgcsBaseUrl}/v2/carts?taxYear=$taxYear&catalog=$catalog"
        // The token is sent as the Authorization value exactly as passed; no scheme prefix is
        // added here. getProductFamily and every POST call build this same pair of headers.
        val requestHeaders = mutableMapOf(
            "Authorization" to token,
            "x-intuit-cgcommerce-cart-id" to cartId
        )

        // The literal 3 is passed the same way in every get and post call here. The callback takes
        // the success path only when a body is present; otherwise it forwards HttpClient's error.
        HttpClient.get(context, url, requestHeaders, 3, { responseBody, cgCommerceError ->
            if (responseBody != null) {
                val cgCartResponseDTO: CgCartResponse = try {
                    // readValue is reified, so the target type CgCartResponse comes from the
                    // declared type of the variable.
                    mapper.readValue(responseBody.toString())
                } catch (e: Exception) {
                    // Only exceptions thrown while deserializing land here; the success call to
                    // completionHandler is outside the try.
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "Failed to deserialize Cgcs response for getCarts exception: ${e.localizedMessage}")
                    // The error carries e.cause, not e itself, so it is null when the thrown
                    // exception has no cause.
                    completionHandler(null, CGCommerceError(cause = e.cause))
                    // Leaves only the lambda, so the success log and the second completionHandler
                    // call below are skipped and the handler runs once.
                    return@get
                }
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully retrieved and parsed user's cart with cartId: $cartId")
                completionHandler(cgCartResponseDTO, null)

            } else {
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "Error received trying to getCarts")
                completionHandler(null, cgCommerceError)
            }
        })
    }

    @Throws(JSONException::class)
    fun addItems(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: String,
        item: JSONArray,
        completionHandler: (CgCartResponse?, CGCommerceError?) -> Unit
    ) {
        val url = "${environment.cgcsBaseUrl}/v2/carts/items?taxYear=$taxYear&catalog=$catalog"
        // The body has the form {"items": [...]}, with the caller's array passed in unchanged.
        val requestBody = JSONObject()
        requestBody.put("items", item)
        val requestHeaders = mutableMapOf(
            "Authorization" to token,
            "x-intuit-cgcommerce-cart-id" to cartId
        )
        // Same header and retry-argument pattern as getCarts, with the JSON body sent as a string.
        HttpClient.post(context, url, requestHeaders, 3, requestBody.toString(), { responseBody, cgCommerceError ->
            if (responseBody != null) {
                // Unlike getCarts, the handler call is inside the try, so only a
                // JsonParseException (Gson's JsonSyntaxException is a subclass) is caught. Any
                // other exception escapes the callback.
                try {
                    val cgCartResponseDTO =
                        Gson().fromJson(responseBody.toString(), CgCartResponse::class.java)
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully added to user's cart")
                    completionHandler(cgCartResponseDTO, null)

                } catch (e: JsonParseException) {
                    Log.d("JSON", "EXC: ${e.localizedMessage}")
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "JSON exception returned on response")
                    completionHandler(null, cgCommerceError)
                }

            } else {
                // No log is written on this failure path, unlike getCarts.
                completionHandler(null, cgCommerceError)
            }
        })
    }

    @Throws(JSONException::class)
    fun removeItem(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: String,
        item: JSONArray,
        completionHandler: (CgCartResponse?, CGCommerceError?) -> Unit
    ) {
        // Same path as addItems; only the HTTP method differs, so the server tells add from remove
        // by method alone.
        val url = "${environment.cgcsBaseUrl}/v2/carts/items?taxYear=$taxYear&catalog=$catalog"
        val payload = JSONObject()
        payload.put("items", item)
        val requestBody = payload.toString()
        // deleteReq takes the token and cartId directly, so the headers are built inside
        // HttpClient rather than here. The body comes first in its argument order.
        HttpClient.deleteReq(requestBody, context, token, cartId, url, { responseObject, cgCommerceError ->
            if (responseObject != null) {
                try {
                    val cgCartResponseEntity =
                        Gson().fromJson(responseObject.toString(), CgCartResponse::class.java)
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully removed from user's cart")
                    completionHandler(cgCartResponseEntity, null)

                } catch (e: JsonParseException) {
                    Log.d("JSON", "EXC: ${e.localizedMessage}")
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "JSON exception returned on response")
                    completionHandler(null, cgCommerceError)
                }

            } else
                completionHandler(null, cgCommerceError)
        })
    }

    fun getProductFamily(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: String,
        completionHandler: (ProductFamilyEntity?, CGCommerceError?) -> Unit
    ) {
        // Reads the product family for the same cart and tax year, with the same two headers as
        // getCarts.
        val url = "${environment.cgcsBaseUrl}/v2/users/product-family?taxYear=$taxYear&catalog=$catalog"
        val requestHeaders = mutableMapOf(
            "Authorization" to token,
            "x-intuit-cgcommerce-cart-id" to cartId
        )
        HttpClient.get(context, url, requestHeaders, 3, { responseObject, cgCommerceError ->
            if (responseObject != null) {
                try {
                    val productFamilyDto = Gson().fromJson(responseObject.toString(), ProductFamilyEntity::class.java)
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully retrieved user's product family")
                    completionHandler(productFamilyDto, null)

                } catch (e: JsonParseException) {
                    Log.d("JSON", "EXC: ${e.localizedMessage}")
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "JSON exception returned on response")
                    completionHandler(null, cgCommerceError)
                }

            } else
                completionHandler(null, cgCommerceError)
        })
    }

    fun updateProductFamily(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: CGCatalog,
        toProductFamily: String,
        locale: String,
        completionHandler: (ProductFamilyEntity?, CGCommerceError?) -> Unit
    ) {
        // toProductFamily becomes a path segment as given, with no encoding.
        val url =
            "${environment.cgcsBaseUrl}/v2/users/product-family/$toProductFamily?taxYear=$taxYear&catalog=$catalog"
        // No body is built here; putReq receives token, cartId and locale and sends the PUT
        // itself.
        HttpClient.putReq(context, token, cartId, locale, url, { responseObject, cgCommerceError ->
            if (responseObject != null) {
                try {
                    val productFamilyDto = Gson().fromJson(responseObject.toString(), ProductFamilyEntity::class.java)
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully updated user's product family")
                    completionHandler(productFamilyDto, null)

                } catch (e: JsonParseException) {
                    Log.d("JSON", "EXC: ${e.localizedMessage}")
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "JSON exception returned on response")
                    completionHandler(null, cgCommerceError)
                }

            } else
                completionHandler(null, cgCommerceError)
        })
    }

    @Throws(JSONException::class)
    fun addVoucher(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: String,
        voucherCode: String,
        completionHandler: (Boolean?, CGCommerceError?) -> Unit
    ) {
        // The body is {"voucherCode": code}, built the same way as the addItems payload.
        val url = "${environment.cgcsBaseUrl}/v2/carts/voucher?taxYear=$taxYear&catalog=$catalog"
        val requestBody = JSONObject()
        requestBody.put("voucherCode", voucherCode)
        val requestHeaders = mutableMapOf(
            "Authorization" to token,
            "x-intuit-cgcommerce-cart-id" to cartId
        )
        HttpClient.post(context, url, requestHeaders, 3, requestBody.toString(), { responseBody, cgCommerceError ->
            if (cgCommerceError == null) {
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully added voucher")
                completionHandler(true, null)
            } else
                completionHandler(null, cgCommerceError)
        })
    }

    fun saveBillingInfo(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: CGCatalog,
        billingInfoRequest: BillingInfoRequest,
        completionHandler: (CGCommerceError?) -> Unit
    ) {
        val url = "${environment.cgcsBaseUrl}/v2/carts/billing-info?taxYear=$taxYear&catalog=$catalog"
        // Gson serializes the request DTO using field names, so renaming a field in
        // BillingInfoRequest changes the JSON sent.
        val requestBody = Gson().toJson(billingInfoRequest)
        val requestHeaders = mutableMapOf(
            "Authorization" to token,
            "x-intuit-cgcommerce-cart-id" to cartId
        )
        HttpClient.post(context, url, requestHeaders, 3, requestBody, { responseBody, cgCommerceError ->
            if (cgCommerceError == null) {
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully saved billing information")
                completionHandler(null)

            } else {
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Error received trying to save-billing info")
                completionHandler(cgCommerceError)
            }
        })
    }

    fun placeOrder(
        context: Context,
        token: String,
        cartId: String,
        taxYear: String,
        catalog: CGCatalog,
        placeOrderRequest: PlaceOrderRequest,
        completionHandler: (PlaceOrderResponse?, CGCommerceError?) -> Unit
    ) {
        val url = "${environment.cgcsBaseUrl}/v2/carts/order?taxYear=$taxYear&catalog=$catalog"
        // The request goes out with Gson but the response is read with Jackson, so
        // PlaceOrderRequest and PlaceOrderResponse follow different mapping rules.
        val requestBody = Gson().toJson(placeOrderRequest)
        val requestHeaders = mutableMapOf(
            "Authorization" to token,
            "x-intuit-cgcommerce-cart-id" to cartId
        )
        HttpClient.post(context, url, requestHeaders, 3, requestBody, { responseBody, cgCommerceError ->
            if (responseBody != null) {
                // As in getCarts, the try wraps only deserialization, and any exception type is
                // caught.
                val placeOrderResponseDTO: PlaceOrderResponse = try {
                    mapper.readValue(responseBody.toString())
                } catch (e: Exception) {
                    DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.ERROR, "Failed to deserialize Cgcs response for placeOrder exception: ${e.localizedMessage}")
                    completionHandler(null, CGCommerceError(cause = e.cause))
                    // Returns from the post lambda so that only the failure callback runs.
                    return@post
                }
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY,  LogSeverity.INFO, "Successfully placed order")
                completionHandler(placeOrderResponseDTO, null)

            } else {
                DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "Error received trying to place Cgcs Order")
                // Forwards HttpClient's error object unchanged to the caller.
                completionHandler(null, cgCommerceError)
            }
        })
    }
}
