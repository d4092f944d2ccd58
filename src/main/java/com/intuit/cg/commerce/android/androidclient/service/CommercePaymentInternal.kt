/*
 * Singleton facade that drives cart, product-family, voucher, Google Play purchase and order calls
 * through two service proxies, and reports each outcome to a completion callback as either a
 * result or a CGCommerceError. register stores the delegate, tax year, catalog and Google Pay
 * properties and marks the object ready. Most service methods then check that flag and fetch a
 * fresh bearer token from the delegate on every call, while the item, product-family-read and
 * voucher methods use the token held by CGCommercePayment and values from the request.
 * startGooglePayment chains a purchase: fetch the cart, run the billing flow for a receipt, save
 * billing info, then place the order. environment sets both proxies' endpoints, so it affects
 * every request made after it.
 */
package com.intuit.cg.commerce.android.androidclient.service

import android.content.Context

import com.intuit.cg.commerce.android.androidclient.CGCommercePayment
import com.intuit.cg.commerce.android.androidclient.billing.GoogleBillingManager
import com.intuit.cg.commerce.android.androidclient.billing.InitiatePurchaseFlowListener
import com.intuit.cg.commerce.android.androidclient.billing.model.IABStatus
import com.intuit.cg.commerce.android.androidclient.billing.model.InAppBillingPurchaseResult
import com.intuit.cg.commerce.android.androidclient.billing.model.PurchasedItemInfo
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.config.Environment
import com.intuit.cg.commerce.android.androidclient.delegate.CGCommercePaymentDelegate
import com.intuit.cg.commerce.android.androidclient.dto.AndroidPaymentDetails
import com.intuit.cg.commerce.android.androidclient.dto.BillingInfoRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSCartItemRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSGetProductFamilyRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSUpdateProductFamilyRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSVoucherRequest
import com.intuit.cg.commerce.android.androidclient.dto.CgCartResponse
import com.intuit.cg.commerce.android.androidclient.dto.CgcsPlaceOrderRequest
import com.intuit.cg.commerce.android.androidclient.dto.GdsPayload
import com.intuit.cg.commerce.android.androidclient.dto.GdsResponse
import com.intuit.cg.commerce.android.androidclient.dto.GooglePayProperties
import com.intuit.cg.commerce.android.androidclient.dto.PaymentDetails
import com.intuit.cg.commerce.android.androidclient.dto.PaymentMethod
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderRequest
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderResponse
import com.intuit.cg.commerce.android.androidclient.dto.ProductFamilyEntity
import com.intuit.cg.commerce.android.androidclient.enums.CGCatalog
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEnvironment
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceStatus
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.cg.commerce.android.androidclient.proxy.CgcsProxy
import com.intuit.cg.commerce.android.androidclient.proxy.GdsProxy

import org.json.JSONException

/**
 * Because this is an object, one registration, one delegate and one purchase listener are shared
 * by every caller in the process.
 */
internal object CommercePaymentInternal {
    /**
     * Set true only by a successful register and never reset in this object; gated methods require
     * it together with a valid token.
     */
    private var initialized = false
    /**
     * taxYear and catalog hold the registered values used by the gated calls; these defaults apply
     * only before register succeeds.
     */
    private var taxYear: String = ""
    private var catalog: CGCatalog = CGCatalog.TTO_CANADA
    /**
     * Null until register; getGdsToken and purchaseTitle fall back to built-in defaults while it
     * is null.
     */
    private var googlePayProperties: GooglePayProperties? = null

    /**
     * Fetches the cart with the given id.
     *
     * @param context provided by consumer
     * @param cartId  id of the cart to fetch
     * @param completionHandler receives the CgCartResponse on success or the CGCommerceError on failure.
     * @see CgCartResponse
     * @see CGCommerceError
     */
    fun getCart(context: Context, cartId: String,
                completionHandler: (CgCartResponse?, CGCommerceError?) -> Unit) {
        // Runs only after register succeeded and while the delegate still returns a non-empty
        // token; the cart is looked up under the registered taxYear and catalog.
        if (initialized && isValidBearerToken()) {
            // A non-null result is forwarded with a null error; otherwise the result is null and
            // the proxy's error is passed through.
            cgcsProxy.getCarts(context, delegate!!.bearerToken(), cartId, taxYear, catalog) { serviceOutput, clientErrorCodeResponse ->
                if (serviceOutput != null) {
                    completionHandler(serviceOutput, null)
                } else {
                    completionHandler(null, clientErrorCodeResponse)
                }
            }
        }
    }


    /**
     * Adds the items of the request to the cart.
     *
     * @param context provided by consumer
     * @param request CGCSCartItemRequest passed by the consumer
     * @param completionHandler receives the CgCartResponse on success or the CGCommerceError on failure.
     * @see CgCartResponse
     * @see CGCommerceError
     */
    @Throws(JSONException::class)
    fun addItems(context: Context, request: CGCSCartItemRequest,
                 completionHandler: (CgCartResponse?, CGCommerceError?) -> Unit) {
        // Unlike getCart, no initialized or token check happens here: the token is the one copied
        // into CGCommercePayment at register time, and taxYear and catalog come from the request
        // rather than the registered values.
        cgcsProxy.addItems(context, CGCommercePayment.authtoken, request.cartId,
            request.taxYear, request.catalog, request.items) { serviceOutput, clientErrorCodeResponse ->
            if (serviceOutput != null) {
                completionHandler(serviceOutput, null)
            } else {
                completionHandler(null, clientErrorCodeResponse)
            }
        }
    }


    /**
     * Removes the items of the request from the cart.
     *
     * @param context provided by consumer
     * @param request CGCSCartItemRequest passed by the consumer
     * @param completionHandler receives the CgCartResponse on success or the CGCommerceError on failure.
     * @see CgCartResponse
     * @see CGCommerceError
     */
    @Throws(JSONException::class)
    fun removeItem(context: Context, request: CGCSCartItemRequest,
                   completionHandler: (CgCartResponse?, CGCommerceError?) -> Unit) {
        // Uses the same token and request-sourced values as addItems; the request's whole items
        // list is sent for removal.
        cgcsProxy.removeItem(context, CGCommercePayment.authtoken, request.cartId,
            request.taxYear, request.catalog, request.items) { serviceOutput, clientErrorCodeResponse ->
            if (serviceOutput != null) {
                completionHandler(serviceOutput, null)
            } else {
                completionHandler(null, clientErrorCodeResponse)
            }
        }
    }


    /**
     * Fetches the product family of the cart.
     *
     * @param context provided by consumer
     * @param request CGCSGetProductFamilyRequest passed by the consumer
     * @param completionHandler receives the ProductFamilyEntity on success or the CGCommerceError on failure.
     * @see ProductFamilyEntity
     * @see CGCommerceError
     */
    fun getProductFamily(context: Context, request: CGCSGetProductFamilyRequest,
                         completionHandler: (ProductFamilyEntity?, CGCommerceError?) -> Unit) {
        // Only cartId, taxYear and catalog are read from the request.
        cgcsProxy.getProductFamily(context, CGCommercePayment.authtoken, request.cartId,
            request.taxYear, request.catalog) { serviceOutput, clientErrorCodeResponse ->
            if (serviceOutput != null) {
                completionHandler(serviceOutput, null)
            } else {
                completionHandler(null, clientErrorCodeResponse)
            }
        }
    }


    /**
     * Updates the product family of the cart.
     *
     * @param context provided by consumer
     * @param request CGCSUpdateProductFamilyRequest passed by the consumer
     * @param completionHandler receives the ProductFamilyEntity on success or the CGCommerceError on failure.
     * @see ProductFamilyEntity
     * @see CGCommerceError
     */
    fun updateProductFamily(context: Context, request: CGCSUpdateProductFamilyRequest,
                            completionHandler: (ProductFamilyEntity?, CGCommerceError?) -> Unit) {
        // Gated like getCart; cartId, the target family and the locale come from the request,
        // while taxYear and catalog are the registered ones.
        if (initialized && isValidBearerToken()) {
            cgcsProxy.updateProductFamily(context, delegate!!.bearerToken(), request.cartId,
                taxYear, catalog, request.toProductFamily, request.locale) { serviceOutput, clientErrorCodeResponse ->
                if (serviceOutput != null) {
                    completionHandler(serviceOutput, null)
                } else {
                    completionHandler(null, clientErrorCodeResponse)
                }
            }
        }
    }


    /**
     * Adds the voucher of the request to the cart.
     *
     * @param context provided by consumer
     * @param request CGCSVoucherRequest passed by the consumer
     * @param completionHandler receives the Boolean result on success or the CGCommerceError on failure.
     * @see CGCommerceError
     */
    @Throws(JSONException::class)
    fun addVoucher(context: Context, request: CGCSVoucherRequest,
                   completionHandler: (Boolean?, CGCommerceError?) -> Unit) {
        // Only a null result counts as failure, so a false Boolean from the proxy still reaches
        // the handler as a success value with a null error.
        cgcsProxy.addVoucher(context, CGCommercePayment.authtoken, request.cartId,
            request.taxYear, request.catalog, request.voucherCode) { serviceOutput, clientErrorCodeResponse ->
            if (serviceOutput != null) {
                completionHandler(serviceOutput, null)
            } else {
                completionHandler(null, clientErrorCodeResponse)
            }
        }
    }


    /**
     * Saves the billing info of the cart.
     *
     * @param context provided by consumer
     * @param request BillingInfoRequest passed by the consumer
     * @param completionHandler receives null on success or the CGCommerceError on failure.
     * @see CGCommerceError
     */
    private fun saveBillingInfo(context: Context, cartId: String, request: BillingInfoRequest,
                                completionHandler: (CGCommerceError?) -> Unit) {
        // The proxy callback carries only an error, so null means the billing info was stored.
        if (initialized && isValidBearerToken()) {
            cgcsProxy.saveBillingInfo(context, delegate!!.bearerToken(), cartId,
                taxYear, catalog, request) { clientErrorCodeResponse ->
                if (clientErrorCodeResponse == null) {
                    completionHandler(null)
                } else {
                    completionHandler(clientErrorCodeResponse)
                }
            }
        } else {
            // The message names placeOrder because this private method is reached only from
            // processCgcsOrder, as the first step of placing an order.
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.ERROR,
                "Cannot placeOrder because the sdk is not initialized or bearerToken is missing")
            // The "Not Registered" code marks a missing registration or token, distinct from the
            // "server" code startGooglePayment uses when a step yields no value.
            val clientErrorCodeResponse = CGCommerceError(statusCode = "Not Registered")
            completionHandler(clientErrorCodeResponse)
        }
    }


    /**
     * Billing info must be saved first: the order is placed only after saveBillingInfo reports no
     * error, and a billing error ends the chain with that error and no order request.
     */
    internal fun processCgcsOrder(context: Context, cartId: String, billingRequest: BillingInfoRequest, placeOrderRequest: PlaceOrderRequest,
                                  completionHandler: (PlaceOrderResponse?, CGCommerceError?) -> Unit) {
        saveBillingInfo(context, cartId, billingRequest) { clientErrorCodeResponse ->
            if (clientErrorCodeResponse == null) {
                // The gate is checked again because the token is read anew from the delegate for
                // this second request.
                if (initialized && isValidBearerToken()) {
                    cgcsProxy.placeOrder(context, delegate!!.bearerToken(),
                        cartId, taxYear, catalog, placeOrderRequest) { serviceOutput, clientErrorCodeResponse1 ->
                        if (serviceOutput != null) {
                            completionHandler(serviceOutput, null)
                        } else {
                            completionHandler(null, clientErrorCodeResponse1)
                        }
                    }
                }
            } else completionHandler(null, clientErrorCodeResponse)
        }
    }

    /**
     * Turns a completed Google Play purchase into the two requests an order needs. A manager is
     * created and initialised per call, and the listener is stored on this shared object, so a
     * later call replaces the listener set by an earlier one.
     */
    internal fun initiateGooglePurchaseFlow(
        context: Context, userCart: CgCartResponse,
        cgcsPlaceOrderRequest: CgcsPlaceOrderRequest,
        completionHandler: (BillingInfoRequest?, PlaceOrderRequest?, CGCommerceError?) -> Unit
    ) {
        val googleBillingManager = GoogleBillingManager(context)
        googleBillingManager.init()

        this.purchaseFlowListener = object : InitiatePurchaseFlowListener {
            override fun onPurchaseFlowFinished(purchasedItemInfo: PurchasedItemInfo?, iabStatus: IABStatus,
                                                inAppBillingPurchaseResult: InAppBillingPurchaseResult?) {
                // Consume and clean run before the result is inspected, on success and failure
                // alike, so the manager is released whatever the outcome.
                googleBillingManager.consume()
                googleBillingManager.clean()

                if (purchasedItemInfo != null) {
                    // Both requests share one AndroidPaymentDetails built from the receipt data,
                    // its signature and the product of every cart item; a cart with two items
                    // yields a two-product list.
                    val products = userCart.items.map { it.product }
                    val androidPaymentDetails = AndroidPaymentDetails(purchasedItemInfo.receiptData, purchasedItemInfo.receiptSignature, products)

                    val billingInfoRequest = BillingInfoRequest(
                            cgcsPlaceOrderRequest.billingAddress,
                            cgcsPlaceOrderRequest.shippingAddress,
                            PaymentMethod(androidPaymentDetails = androidPaymentDetails),
                            cgcsPlaceOrderRequest.email, cgcsPlaceOrderRequest.phone)
                    // sessionId, taxContext and paymentSource come straight from the caller's
                    // request; only the payment details are added from the purchase.
                    val placeOrderRequest = PlaceOrderRequest(cgcsPlaceOrderRequest.sessionId,
                            cgcsPlaceOrderRequest.taxContext,
                            PaymentDetails(paymentSource = cgcsPlaceOrderRequest.paymentSource,
                                    androidPaymentDetails = androidPaymentDetails))

                    completionHandler(billingInfoRequest, placeOrderRequest, null)

                } else {
                    // A null purchase info is the failure signal checked here; both requests are
                    // then reported as null.
                    val clientErrorCodeResponse = CGCommerceError(statusCode = "Google Billing Error")
                    completionHandler(null, null, clientErrorCodeResponse)
                }
            }
        }

        // The flow starts only after the listener is assigned, so the callback above is in place
        // when the purchase finishes.
        googleBillingManager.initiatePurchaseFlowWrapper(userCart, (this.purchaseFlowListener)!!)
    }

    /**
     * Requests a token from the GDS proxy for one SKU, building the payload from the registered
     * Google Pay properties or their defaults.
     */
    fun getGdsToken(context: Context, skuToPurchase: String, price: Int,
                    completionHandler: (GdsResponse?, CGCommerceError?) -> Unit) {
        if (initialized && isValidBearerToken()) {
            // Defaults apply when no Google Pay properties were registered
            val pkgName: String = googlePayProperties?.packageName ?: "ca.selviza.tto.mobile"
            val ttl: Int = googlePayProperties?.gdsTtlSeconds ?: 3600
            val currency: String = googlePayProperties?.currency ?: "CAD"
            val country: String = googlePayProperties?.country ?: "CA"

            // With no registered properties and a price of 500, the payload is built from country
            // "CA", currency "CAD", price 500 and ttl 3600, and the package name falls back to the
            // default above.
            val gdsPayload = GdsPayload(country, currency, price, ttl)
            gdsProxy.getGdsToken(context, delegate!!.bearerToken(), pkgName, skuToPurchase, gdsPayload.payload) { gdsResponse, clientErrorCodeResponse ->
                if (gdsResponse != null) {
                    completionHandler(gdsResponse, null)
                } else {
                    completionHandler(null, clientErrorCodeResponse)
                }
            }
        } else {
            // Without registration or a token, the failure goes to the handler rather than being
            // thrown.
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.ERROR,
                "Cannot placeOrder because the sdk is not initialized or bearerToken is missing")
            val clientErrorCodeResponse = CGCommerceError(statusCode = "Not Registered")
            completionHandler(null, clientErrorCodeResponse)
        }
    }

    /**
     * Fetches the cart, runs the Google purchase flow for it, then saves the billing info and places the order.
     *
     * @param context provided by consumer
     * @param cartId id of the cart to purchase
     * @param cgcsPlaceOrderRequest CgcsPlaceOrderRequest passed by the consumer
     * @param completionHandler receives the PlaceOrderResponse on success or the CGCommerceError on failure.
     * @see PlaceOrderResponse
     * @see CGCommerceError
     */
    fun startGooglePayment(context: Context, cartId: String, cgcsPlaceOrderRequest: CgcsPlaceOrderRequest,
                           completionHandler: (PlaceOrderResponse?, CGCommerceError?) -> Unit) {
        // Four asynchronous steps nest here (cart fetch, purchase flow, billing save, order
        // placement), and each level continues only when the previous one produced a value.
        if (initialized && isValidBearerToken()) {
            // A null cart is reported further down with status code "server" rather than with the
            // proxy's own error.
            cgcsProxy.getCarts(context, delegate!!.bearerToken(), cartId, taxYear, catalog) { cgCartResponse, _ ->
                if (cgCartResponse != null) {
                    initiateGooglePurchaseFlow(context, cgCartResponse, cgcsPlaceOrderRequest) { billingRequest, placeOrderRequest, clientErrorCodeResponse ->
                        if (billingRequest != null && placeOrderRequest != null) {
                            processCgcsOrder(context, cartId, billingRequest, placeOrderRequest) { serviceOutput, clientErrorCodeResponse ->
                                if (serviceOutput != null) {
                                    completionHandler(serviceOutput, null)
                                } else {
                                    DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.ERROR,
                                        "Cannot placeOrder unable to save billing info or placeOrder: $cartId")
                                    completionHandler(null, clientErrorCodeResponse)
                                }
                            }
                        } else {
                            // Reached when the purchase flow returns no requests; the caller sees
                            // a "server" code rather than the billing error from the flow.
                            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.ERROR,
                                "Cannot placeOrder unable to parse billingInfo or placeOrder details for cartId: $cartId")
                            val clientErrorCodeResponse1 = CGCommerceError(statusCode = "server")
                            completionHandler(null, clientErrorCodeResponse1)
                        }
                    }
                } else {
                    DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.ERROR,
                        "Cannot placeOrder because getCarts failed for cartId: $cartId")
                    val clientErrorCodeResponse = CGCommerceError(statusCode = "server")
                    completionHandler(null, clientErrorCodeResponse)
                }
            }
        } else {
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.ERROR,
                "Cannot placeOrder because the sdk is not initialized or bearerToken is missing for cartId: $cartId")
            val clientErrorCodeResponse = CGCommerceError(statusCode = "Not Registered")
            completionHandler(null, clientErrorCodeResponse)
        }
    }


    /**
     * These refer to the shared proxy objects, so environment() changes the endpoints for every
     * later request in the process.
     */
    private var cgcsProxy: CgcsProxy = CgcsProxy
    private var gdsProxy: GdsProxy = GdsProxy


    fun environment(environment: CGCommerceEnvironment) {
        // Each proxy gets its own Environment built from the same enum value, keeping both
        // services on the same environment.
        cgcsProxy.environment = Environment(environment)
        gdsProxy.environment = Environment(environment)

        DelegatedLogger.logUpdate(CGCommerceEvent.SETUP, LogSeverity.INFO,
                "CGCommerce framework base url: ${cgcsProxy.environment.cgcsBaseUrl}")
    }

    /**
     * Source of the bearer token: gated methods call bearerToken() on each request instead of
     * caching it.
     */
    private var delegate: CGCommercePaymentDelegate? = null
    /**
     * The delegate must be stored before the token check because isValidBearerToken reads it; on
     * an invalid token the delegate stays set and receives BEARER_TOKEN_INVALID, while taxYear,
     * catalog, properties and initialized keep their earlier values.
     */
    fun register(taxYear: String, catalog: CGCatalog, properties: GooglePayProperties,
                 delegate: CGCommercePaymentDelegate) {

        this.delegate = delegate

        if (!isValidBearerToken()) {
            DelegatedLogger.logUpdate(CGCommerceEvent.REGISTER, LogSeverity.ERROR,
                "Cannot register at this time, please try registering later")
            this.delegate?.isInitialized(CGCommerceStatus.BEARER_TOKEN_INVALID)
            return
        }

        this.taxYear = taxYear
        this.catalog = catalog
        this.googlePayProperties = properties
        initialized = true
        // Mirrors the registration into CGCommercePayment; the token copied here is the one
        // addItems, removeItem, getProductFamily and addVoucher send later.
        CGCommercePayment.taxYear = taxYear
        CGCommercePayment.catalog = catalog.toString()
        CGCommercePayment.authtoken = delegate.bearerToken()
        CGCommercePayment.initialized = true

        DelegatedLogger.logUpdate(CGCommerceEvent.REGISTER, LogSeverity.INFO,
                "Successfully registered to CGCommerce Framework for Google Pay with taxYear: $taxYear and catalog: $catalog")
        this.delegate?.isInitialized(CGCommerceStatus.READY)
    }

    /**
     * Only the delegate is cleared; initialized stays true, but isValidBearerToken now returns
     * false, so every gated method stops calling the services.
     */
    fun unregister() {

        DelegatedLogger.logUpdate(CGCommerceEvent.UNREGISTER, LogSeverity.INFO,
                "Successfully unregistered from CGCommerce payment module")
        this.delegate = null
    }

    /**
     * With no delegate the call yields null, and null.isNullOrEmpty() is true, so the result is
     * false; an empty token also gives false, and any non-empty token gives true.
     */
    internal fun isValidBearerToken(): Boolean {
        return !delegate?.bearerToken().isNullOrEmpty()
    }

    /**
     * Falls back to a fixed title until register supplies properties.
     */
    val purchaseTitle: String
        get() = this.googlePayProperties?.purchaseTitle ?: "TurboTax Canada"


    /**
     * Assigned by initiateGooglePurchaseFlow; as a lateinit property, reading it before the first
     * purchase flow throws UninitializedPropertyAccessException.
     */
    lateinit var purchaseFlowListener: InitiatePurchaseFlowListener

}
