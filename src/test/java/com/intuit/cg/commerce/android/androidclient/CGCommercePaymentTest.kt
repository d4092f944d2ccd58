/*
 * Drives the CGCommercePayment client end to end against a CommerceStandInServer and the
 * StandInStore billing double, under Robolectric. setUp registers the client with a delegate that
 * returns a bearer token and records the status it reports. The tests then call the client's
 * asynchronous cart, voucher, product family and checkout methods, whose callbacks run on the main
 * looper. The await helper idles that looper and polls a captured result, so every call is
 * followed by await before any assertion. Assertions check the callback values and the ordered
 * list of requests the server recorded. tearDown unregisters the client and stops the server, so
 * neither outlives a test.
 */
package com.intuit.cg.commerce.android.androidclient

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import com.android.volley.NetworkDispatcher
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.delegate.CGCommercePaymentDelegate
import com.intuit.cg.commerce.android.androidclient.dto.CGCSCartItemRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSGetProductFamilyRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSUpdateProductFamilyRequest
import com.intuit.cg.commerce.android.androidclient.dto.CGCSVoucherRequest
import com.intuit.cg.commerce.android.androidclient.dto.CgCartResponse
import com.intuit.cg.commerce.android.androidclient.dto.CgcsPlaceOrderRequest
import com.intuit.cg.commerce.android.androidclient.dto.GooglePayProperties
import com.intuit.cg.commerce.android.androidclient.dto.PaymentAddress
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderResponse
import com.intuit.cg.commerce.android.androidclient.dto.Product
import com.intuit.cg.commerce.android.androidclient.dto.TaxContext
import com.intuit.cg.commerce.android.androidclient.enums.CGCatalog
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEnvironment
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.commerce.CommerceStandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CGCommercePaymentTest {
    /**
     * A new server is started in setUp for each test, so products, vouchers, carts and recorded
     * requests never carry over between tests.
     */
    private lateinit var server: CommerceStandInServer
    private lateinit var activity: Activity
    /**
     * Holds the last status passed to the delegate's isInitialized. setUp expects READY here, and
     * the token test expects BEARER_TOKEN_INVALID.
     */
    private var status: CGCommerceStatus? = null
    /**
     * Every checkout sends this one place-order request. Its address and tax fields are payload
     * only; no test asserts on them.
     */
    private val order = CgcsPlaceOrderRequest(
        PaymentAddress("Ann", "Lee", "1 Main St", "Ottawa", "ON", "K1A0B1", "CA"), "ann@example.com",
        sessionId = "session-1", taxContext = TaxContext("return-1", "primary-1", null), paymentSource = "TTU-Android")

    /**
     * Each registration gets a fresh delegate that returns the given token verbatim. Its
     * isInitialized writes into the status field, which is how a test sees what register
     * concluded.
     */
    private fun delegate(token: String) = object : CGCommercePaymentDelegate {
        override fun bearerToken() = token
        override fun isInitialized(result: CGCommerceStatus) { status = result }
    }

    /**
     * Polls for up to 15 seconds and returns the first non-null value. A callback that delivers
     * null never ends the wait. Tests that expect an error pass a lambda that always returns null,
     * so the wait ends early only when an exception escapes idle(). Otherwise it fails with "no
     * callback".
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // The test holds the main thread, so client callbacks posted to the main looper run
            // only when this drains them.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // The short sleep lets network threads make progress between polls.
            Thread.sleep(5)
        }
        throw AssertionError("no callback")
    }

    /**
     * Adds one product by alias, with locale en_CA, and blocks until the cart response arrives.
     * The server prices the alias from the products added in setUp; for example, "deluxe" gives a
     * total of 49.99.
     */
    private fun addToCart(cartId: String, alias: String): CgCartResponse {
        var cart: CgCartResponse? = null
        CGCommercePayment.addItems(activity, CGCSCartItemRequest(cartId, products = arrayListOf(Product(alias, null, "en_CA")))) { cart = it }
        return await { cart }
    }

    /**
     * Returns both callback arguments as a pair so response and error can be checked together. The
     * pair itself is always non-null once await returns, although either member may be null.
     */
    private fun checkout(cartId: String): Pair<PlaceOrderResponse?, CGCommerceError?> {
        var result: Pair<PlaceOrderResponse?, CGCommerceError?>? = null
        CGCommercePayment.startGooglePayPayment(activity, cartId, order) { response, error -> result = response to error }
        return await { result }
    }

    @Before
    fun setUp() {
        // The products "deluxe" at 49.99 and "free" at 0.0, and the voucher SAVE10 worth 10.0, are
        // the only catalog data the tests use.
        server = CommerceStandInServer.start()
        server.addProduct("deluxe", "DELUXE", "Deluxe", 49.99)
        server.addProduct("free", "FREE", "Free", 0.0)
        server.addVoucher("SAVE10", 10.0)
        // Clears any purchase queued by an earlier test, so a test that queues none gets no
        // purchase from the store flow.
        StandInStore.reset()
        // Built through setup() so the activity is live when it is passed as the client's context.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CGCommercePayment.register("2024", CGCatalog.TTO_CANADA,
            GooglePayProperties("ca.selviza.tto.mobile", "Tax return", "CA", "CAD", 3600), delegate("Bearer t1"))
        // The READY check below runs without idling the looper, so the status is already set by
        // the time register and environment return.
        CGCommercePayment.environment(CGCommerceEnvironment.PROD)
        assertEquals(CGCommerceStatus.READY, status)
    }

    @After
    fun tearDown() {
        // Unregisters before stopping the server, so the next test starts unregistered.
        CGCommercePayment.unregister()
        server.stop()
    }

    // Cart -> price token -> store purchase -> consume -> billing info -> order.
    @Test
    fun checkoutPlacesOrderAfterStorePurchase() {
        // The cart must exist on the server before checkout reads it.
        addToCart("cart-1", "deluxe")
        // Queues the purchase the store flow will return. Its productId carries the cart id.
        StandInStore.setNextPurchase(Purchase("""{"orderId":"GPA.1","packageName":"ca.selviza.tto.mobile",
            "productId":"dsku.cart-1","purchaseTime":1,"purchaseToken":"tok-1"}""", "sig-1"))

        val (response, error) = checkout("cart-1")

        assertNull(error)
        assertEquals("COMPLETED", response!!.orderStatus)
        assertEquals(49.99, response.total, 0.001)
        // takeLast(4) skips the requests made by addToCart. No request appears for the store
        // purchase or its consume step, because those go to StandInStore, not the server.
        assertEquals(listOf("GET /v2/carts", "POST /v1/dynamicPriceToken", "POST /v2/carts/billing-info", "POST /v2/carts/order"),
            server.requests().takeLast(4))

        // The cart is ordered now: a second paid checkout is refused by the order call.
        StandInStore.setNextPurchase(Purchase("""{"orderId":"GPA.2","packageName":"ca.selviza.tto.mobile",
            "productId":"dsku.cart-1","purchaseTime":2,"purchaseToken":"tok-2"}""", "sig-2"))
        // Even with a fresh purchase queued, the order call is refused, and the client reports it
        // only as the generic unknown-error message.
        val (again, refused) = checkout("cart-1")
        assertNull(again)
        assertEquals("Unknown error has occurred", refused!!.message)
    }

    // Without a purchase the store flow ends cancelled: no billing info, no order.
    @Test
    fun checkoutWithoutStorePurchaseSendsNoOrder() {
        addToCart("cart-2", "deluxe")

        // No purchase is queued, so the store flow yields none and the client reports "Server
        // Error".
        val (response, error) = checkout("cart-2")

        assertNull(response)
        assertEquals("Server Error", error!!.message)
        assertFalse(server.requests().any { it.contains("billing-info") || it.contains("order") })
    }

    @Test
    fun freeCartIsRefusedBeforeAnyPriceToken() {
        // The free product leaves the cart total at 0.0.
        addToCart("cart-3", "free")

        val (response, error) = checkout("cart-3")

        assertNull(response)
        assertTrue(error != null)
        // No dynamicPriceToken request was made, so the zero-total cart is refused before the pay
        // flow starts.
        assertFalse(server.requests().any { it.contains("dynamicPriceToken") })
    }

    // An empty bearer token refuses registration, and every guarded call answers "Not Registered".
    @Test
    fun emptyTokenOrUnregisterLeavesSdkNotRegistered() {
        // An empty token is rejected at registration with BEARER_TOKEN_INVALID, and checkout then
        // fails locally with the not-initialized message.
        CGCommercePayment.register("2024", CGCatalog.TTO_CANADA,
            GooglePayProperties("ca.selviza.tto.mobile", "Tax return", "CA", "CAD", 3600), delegate(""))
        assertEquals(CGCommerceStatus.BEARER_TOKEN_INVALID, status)
        assertEquals("Token and Environment not initialized. Pass token and environment (E2E or PROD) to CGCommerce register method.",
            checkout("cart-1").second!!.message)

        CGCommercePayment.register("2024", CGCatalog.TTO_CANADA,
            GooglePayProperties("ca.selviza.tto.mobile", "Tax return", "CA", "CAD", 3600), delegate("Bearer t1"))
        // A valid registration followed by unregister returns the client to the same
        // not-initialized refusal.
        CGCommercePayment.unregister()
        assertTrue(checkout("cart-1").second!!.message!!.startsWith("Token and Environment not initialized"))
        // The list is empty, so neither refusal reached the server, and setUp's registration made
        // no request either.
        assertTrue(server.requests().isEmpty())
    }

    // Cart add, voucher, get, remove (DELETE with a body).
    @Test
    fun cartEditsReachTheServer() {
        // Voucher arithmetic: 49.99 minus the 10.0 from SAVE10 gives the 39.99 checked below.
        assertEquals(49.99, addToCart("cart-4", "deluxe").total, 0.001)
        var voucher: Boolean? = null
        CGCommercePayment.addVoucher(activity, CGCSVoucherRequest("cart-4", voucherCode = "SAVE10")) { voucher = it }
        assertTrue(await { voucher })
        var cart: CgCartResponse? = null
        CGCommercePayment.getCart(activity, "cart-4") { cart = it }
        assertEquals(39.99, await { cart }.total, 0.001)

        cart = null
        // Removing the only item leaves the cart's items empty.
        CGCommercePayment.removeItems(activity,
            CGCSCartItemRequest("cart-4", products = arrayListOf(Product("deluxe", null, "en_CA")))) { cart = it }
        assertTrue(await { cart }.items.isEmpty())
    }

    // Cart calls share one request queue, so its dispatcher threads do not pile up call after call.
    @Test
    fun cartCallsReuseOneRequestQueue() {
        // Counts live Volley NetworkDispatcher threads across the whole JVM.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }
        addToCart("cart-7", "deluxe")
        // Measured after the first call, because the queue's threads exist only from then on.
        val afterFirstCall = dispatchers()

        repeat(3) { addToCart("cart-7", "deluxe") }

        // The count is unchanged after three more calls, so no new queue was started for them.
        assertEquals(afterFirstCall, dispatchers())
    }

    // A refused cart call first completes with null, then raises the server's error.
    @Test
    fun refusedVoucherCompletesNullThenThrows() {
        addToCart("cart-5", "deluxe")
        var completed = false
        // completed becomes true only if the callback received null.
        CGCommercePayment.addVoucher(activity, CGCSVoucherRequest("cart-5", voucherCode = "BOGUS")) { completed = it == null }

        // The lambda never yields a value, so await ends only with the CGCommerceError raised
        // inside a main-looper task.
        val thrown = assertThrows(CGCommerceError::class.java) { await<Unit> { null } }

        assertTrue(completed)
        assertEquals("Bad Request", thrown.message)
    }

    // Product family get and switch; an unknown family is "Request not found".
    @Test
    fun productFamilyGetAndSwitch() {
        var family: String? = null
        // cart-6 was never added to, and the server still answers with the STANDARD family.
        CGCommercePayment.getProductFamily(activity, CGCSGetProductFamilyRequest("cart-6")) { family = it?.productFamily }
        assertEquals("STANDARD", await { family })

        family = null
        CGCommercePayment.updateProductFamily(activity, CGCSUpdateProductFamilyRequest("cart-6", "DELUXE", "en_CA")) { family = it?.productFamily }
        assertEquals("DELUXE", await { family })

        // The unknown family "NOPE" surfaces the same way as the refused voucher: the error is
        // thrown out of the looper while awaiting.
        val thrown = assertThrows(CGCommerceError::class.java) {
            CGCommercePayment.updateProductFamily(activity, CGCSUpdateProductFamilyRequest("cart-6", "NOPE", "en_CA")) { }
            await<Unit> { null }
        }
        assertEquals("Request not found", thrown.message)
    }
}
