package ca.selviza.turbotaxuniversal.inappbilling

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// C6: the legacy dynamic-SKU purchase manager against the stand-in store.
@RunWith(RobolectricTestRunner::class)
class LegacyBillingManagerTest {
    private val events = mutableListOf<String>()
    private val callbacks = object : PurchaseCallbacks {
        override fun onBillingServiceReady() { events += "ready" }
        override fun onBillingServiceDisconnected() { events += "disconnected" }
        override fun onPurchaseConsumed(purchaseToken: String) { events += "consumed" }
        override fun onPurchaseComplete(productId: String, purchaseToken: String) { events += "complete" }
        override fun onDynamicSkuTokenRetrieved(vertical: String, skuToken: String) { events += "token" }
        override fun onErrorRetrievingDSKUToken() { events += "tokenError" }
        override fun onGenericError() { events += "error" }
        override fun onPurchaseCancelled() { events += "cancelled" }
        override fun onNetworkDown() { events += "networkDown" }
        override fun onAuthExpired() { events += "authExpired" }
        override fun googlePayNotSupported() { events += "notSupported" }
    }

    @Test
    fun connectsButBuysNothingWithoutAPriceToken() {
        val manager = GoogleBillingManager(callbacks)
        manager.startConnection()
        shadowOf(Looper.getMainLooper()).idle()
        manager.startGooglePurchase()

        assertEquals(listOf("ready", "error"), events)
    }
}
