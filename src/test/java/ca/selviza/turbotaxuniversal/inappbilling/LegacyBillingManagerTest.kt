package ca.selviza.turbotaxuniversal.inappbilling

import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.model.AuthModel
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.runUntil
import com.android.billingclient.api.StandInStore
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService.AccessAndRefreshTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.commerce.CommerceStandInServer

/** C6, the legacy purchase: billing connection, the dynamic-SKU price token, then the store's billing flow (unpaid). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class LegacyBillingManagerTest {
    private val events = mutableListOf<String>()
    private val callbacks = object : PurchaseCallbacks {
        override fun onBillingServiceReady() { events += "ready" }
        override fun onBillingServiceDisconnected() { events += "disconnected" }
        override fun onPurchaseConsumed(purchaseToken: String) { events += "consumed" }
        override fun onPurchaseComplete(productId: String, purchaseToken: String) { events += "complete" }
        override fun onDynamicSkuTokenRetrieved(vertical: String, skuToken: String) { events += "token $vertical" }
        override fun onErrorRetrievingDSKUToken() { events += "tokenError" }
        override fun onGenericError() { events += "error" }
        override fun onPurchaseCancelled() { events += "cancelled" }
        override fun onNetworkDown() { events += "networkDown" }
        override fun onAuthExpired() { events += "authExpired" }
        override fun googlePayNotSupported() { events += "notSupported" }
    }

    @Test
    fun buysOnlyWithAPriceTokenAndTheStoreAnswersUnpaid() {
        val gds = CommerceStandInServer.start()
        System.setProperty("ttu.gdsServer", gds.url() + "/v1/dynamicPriceToken")
        try {
            StandInStore.reset()
            KoinHelper.authClient.storeAccessAndRefreshTokens(AccessAndRefreshTokenResponse("at-1", "bearer", 3600, "rt-1", null, null), false)
            KoinHelper.appDataModel.authModel = AuthModel().apply { userId = "42" }
            val shell = Robolectric.buildActivity(TTUActivity::class.java).setup().get()
            val manager = GoogleBillingManager(callbacks)
            manager.startConnection()
            manager.startGooglePurchase() // waits for the connection and the price token
            manager.getDynamicSkuToken(shell, """{"ShoppingCartModel":{"subTotal":"49.99","skuName":"deluxe"}}""")
            runUntil { events.size >= 3 }
            assertEquals(listOf("ready", "token deluxe", "cancelled"), events)
            assertEquals(listOf("POST /v1/dynamicPriceToken"), gds.requests())
        } finally {
            System.clearProperty("ttu.gdsServer")
            gds.stop()
        }
    }
}
