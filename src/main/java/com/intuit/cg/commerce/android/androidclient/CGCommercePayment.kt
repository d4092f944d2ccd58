/*
 * Exposes a singleton facade over CommercePaymentInternal for cart, product family, voucher and
 * Google Pay calls, turning each two-argument callback into a single-result callback. Most
 * wrappers pass a non-null result through; otherwise they call complete(null) and then throw the
 * error from inside the callback. addItems, removeItems, getProductFamily and addVoucher first
 * check the initialized flag, while getCart, updateProductFamily and startGooglePayPayment do not.
 * register and unregister attach and detach the caller's delegate on both DelegatedLogger and the
 * internal client.
 */
package com.intuit.cg.commerce.android.androidclient

import android.content.Context
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.delegate.CGCommercePaymentDelegate
import com.intuit.cg.commerce.android.androidclient.dto.CGCSCartItemRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSGetProductFamilyRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSUpdateProductFamilyRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSVoucherRequest
import com.intuit.cg.commerce.android.androidclient.dto.CgCartResponse
import com.intuit.cg.commerce.android.androidclient.dto.CgcsPlaceOrderRequest
import com.intuit.cg.commerce.android.androidclient.dto.GooglePayProperties
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderResponse
import com.intuit.cg.commerce.android.androidclient.dto.ProductFamilyEntity
import com.intuit.cg.commerce.android.androidclient.enums.CGCatalog
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEnvironment
import com.intuit.cg.commerce.android.androidclient.service.CommercePaymentInternal
import com.intuit.cg.commerce.android.androidclient.service.DelegatedLogger

object CGCommercePayment {

    /**
     * Reading any lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var taxYear: String
    lateinit var authtoken: String
    /**
     * Defaults to false, so the four guarded methods fail until something sets it to true.
     */
    var initialized: Boolean = false
    lateinit var catalog: String

    /**
     * Has no initialized check. On a null response the caller's callback gets null first, then the
     * error is thrown wherever the internal layer invokes this lambda. If the error is also null,
     * the !! raises NullPointerException instead.
     */
    fun getCart(context: Context, cartId: String, complete: (cartResponse: CgCartResponse?) -> Unit) {
        CommercePaymentInternal.getCart(context, cartId) { cartResponse, error ->
            if (cartResponse != null)
                complete(cartResponse)
            else {
                complete(null)
                throw error!!
            }
        }
    }

    fun addItems(context: Context, request: CGCSCartItemRequest, complete: (cartResponse: CgCartResponse?) -> Unit) {
        // The guard checks only the initialized flag on this object, which a successful register
        // sets.
        if (!initialized) {
            complete(null)
            throw CGCommerceError(statusCode = "Not Registered")
        }

        CommercePaymentInternal.addItems(context, request) { cartResponse, error ->
            if (cartResponse != null)
                complete(cartResponse)
            else {
                complete(null)
                throw error!!
            }
        }
    }

    /**
     * Uses the same guard and failure handling as addItems, but delegates to removeItem.
     */
    fun removeItems(context: Context, request: CGCSCartItemRequest, complete: (cartResponse: CgCartResponse?) -> Unit) {
        if (!initialized) {
            complete(null)
            throw CGCommerceError(statusCode = "Not Registered")
        }
        CommercePaymentInternal.removeItem(context, request) { cartResponse, error ->
            if (cartResponse != null)
                complete(cartResponse)
            else {
                complete(null)
                throw error!!
            }
        }
    }

    fun getProductFamily(context: Context, request: CGCSGetProductFamilyRequest, complete: (productFamilyEntity: ProductFamilyEntity?) -> Unit) {
        if (!initialized) {
            complete(null)
            throw CGCommerceError(statusCode = "Not Registered")
        }

        CommercePaymentInternal.getProductFamily(context, request) { entity, error ->
            if (entity != null)
                complete(entity)
            else {
                complete(null)
                throw error!!
            }
        }
    }

    /**
     * Unlike getProductFamily, this has no initialized guard.
     */
    fun updateProductFamily(context: Context, request: CGCSUpdateProductFamilyRequest, complete: (productFamilyEntity: ProductFamilyEntity?) -> Unit) {
        CommercePaymentInternal.updateProductFamily(context, request) { entity, error ->
            if (entity != null)
                complete(entity)
            else {
                complete(null)
                throw error!!
            }
        }
    }

    /**
     * Only a null result counts as failure, so a false result is passed to complete unchanged
     * rather than thrown.
     */
    fun addVoucher(context: Context, request: CGCSVoucherRequest, complete: (Boolean?) -> Unit) {
        if (!initialized) {
            complete(null)
            throw CGCommerceError(statusCode = "Not Registered")
        }

        CommercePaymentInternal.addVoucher(context, request) { res, error ->
            if (res != null)
                complete(res)
            else {
                complete(null)
                throw error!!
            }
        }
    }

    /**
     * Has no guard and never throws. Both the response and the error go straight to the handler,
     * so the caller must inspect the error itself.
     */
    fun startGooglePayPayment(context: Context, cartId: String, cgcsPlaceOrderRequest: CgcsPlaceOrderRequest, completionHandler: (placeOrderResponse: PlaceOrderResponse?, error: CGCommerceError?) -> Unit) {
        CommercePaymentInternal.startGooglePayment(context, cartId, cgcsPlaceOrderRequest) { placeOrderResponse, error ->
            completionHandler(placeOrderResponse, error)
        }
    }

    fun environment(environment: CGCommerceEnvironment) {
        CommercePaymentInternal.environment(environment)
    }

    fun register(taxYear: String, catalog: CGCatalog, properties: GooglePayProperties, delegate: CGCommercePaymentDelegate) {
        // The logger gets the delegate before the internal client registers. unregister detaches
        // it only after the internal client is unregistered, so the logger delegate stays in place
        // for the whole registered span.
        DelegatedLogger.register(delegate)

        CommercePaymentInternal.register(taxYear, catalog, properties, delegate)
    }

    fun unregister() {

        CommercePaymentInternal.unregister()

        DelegatedLogger.unregister()
    }
}
