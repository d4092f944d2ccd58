/*
 * Runs the legacy purchase end to end: a local config server publishes signed remote config, the
 * splash screen fetches it, then the shell's checkout asks a local commerce server for a price
 * token and tells the page the order went unpaid. System properties point the app at both servers;
 * the finally block clears them, resets the static legacy flag and stops the servers, so later
 * tests in the same process start clean.
 */
package ca.selviza.turbotaxuniversal.inappbilling

import android.webkit.WebView
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.model.AuthModel
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.runUntil
import ca.selviza.turbotaxuniversal.startup.activity.SplashScreenActivity
import com.android.billingclient.api.StandInStore
import com.intuit.platform.standin.PlatformStandInServer
import com.intuit.platform.standin.SignedConfigPublisher
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService.AccessAndRefreshTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.commerce.CommerceStandInServer

/** The legacy purchase: with remote config legacyPaymentEnabled the shell takes the page's checkout through the billing manager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class LegacyBillingManagerTest {

    @Test
    fun checkoutBuysOnlyWithAPriceTokenAndThePageHearsUnpaid() {
        val caas = PlatformStandInServer()
        val gds = CommerceStandInServer.start()
        // Read by the app when it fetches remote config, so it is set before the splash screen
        // starts.
        System.setProperty("intuit.config.host", caas.url("/"))
        System.setProperty("ttu.gdsServer", gds.url() + "/v1/dynamicPriceToken")
        try {
            // The same secret signs the published entries below, so the fetched config passes the
            // signature check.
            Configuration.CAAS_SECRETS = arrayOf("caas-test-secret")
            SignedConfigPublisher(caas, "/APP_ID_PLACEHOLDER/").run {
                // The generic entry turns legacy payment on; the version entry below publishes an
                // empty object.
                publish("android", """{"legacyPaymentEnabled":true}""", null, "caas-test-secret", false)
                publish("android_3.1.2", "{}", null, "caas-test-secret", false)
            }
            Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
            // The splash screen moves on only after its startup work, so a started next activity
            // means the config was fetched; 250 ms steps give that fetch more virtual time each
            // round.
            runUntil(250) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null }

            StandInStore.reset()
            KoinHelper.authClient.storeAccessAndRefreshTokens(AccessAndRefreshTokenResponse("at-1", "bearer", 3600, "rt-1", null, null), false)
            // The shell is built without extras, so the user id comes from this auth model.
            KoinHelper.appDataModel.authModel = AuthModel().apply { userId = "42" }
            val shell = Robolectric.buildActivity(TTUActivity::class.java).setup().get()
            val web = shadowOf(shell.findViewById<WebView>(R.id.content_webview))
            (web.getJavascriptInterface("TTUPayment") as TTUActivity).placeOrder("""{"ShoppingCartModel":{"subTotal":"49.99","skuName":"deluxe"}}""")
            runUntil { web.lastEvaluatedJavascript != null }
            // price token asked, the store answers unpaid, the page hears it
            assertEquals(listOf("POST /v1/dynamicPriceToken"), gds.requests())
            assertEquals("TTO.checkoutWidgetBridge.onMobileOrderComplete('{\"data\":{},\"error\":{}}');", web.lastEvaluatedJavascript)
        } finally {
            // Static, so it would otherwise outlast this test.
            Configuration.useLegacyPayment = false
            System.clearProperty("ttu.gdsServer")
            System.clearProperty("intuit.config.host")
            gds.stop()
            caas.stop()
        }
    }
}
