/*
 * Runs PricingManager against AppStandInServer, with a Koin context holding only a PricingStore
 * the test owns, so the test can change the priority code between fetches. A PriceWatcher counts
 * finished fetches, and awaitFetch pumps the main looper until the count reaches a target, then
 * requires it exactly. One test checks the default prices, then a campaign code's live and
 * struck-through prices, and that every request was POST /graphql. The other checks that a refused
 * code keeps the bundled prices and that a second reset sends no request.
 */
package ca.selviza.turbotaxuniversal.utils

import android.app.Application
import android.os.Looper
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.app.AppStandInServer

/** Line-up prices: fetched from the pricing endpoint and matched to the SKUs by marketing id and language. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PricingManagerTest {

    private lateinit var server: AppStandInServer
    /**
     * This same instance is registered as Koin's single, so changes made here are what the manager
     * sees.
     */
    private val store = PricingStore()
    private lateinit var manager: PricingManager
    /**
     * Raised only in onFetchFinished, and awaitFetch compares it with the number of fetches
     * expected so far.
     */
    private var finished = 0

    @Before
    fun setUp() {
        Logger.skipLogging = true
        server = AppStandInServer.start()
        // Stops any context left running, since Koin refuses to start a second global context.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { single { store } })
        }
        // Created after startKoin, so that its store lookup can succeed.
        manager = PricingManager()
        manager.addListener(object : PriceWatcher {
            override fun onFetchStarted() {}
            override fun onFetchFinished() { finished++ }
        })
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun awaitFetch(times: Int) {
        val end = System.currentTimeMillis() + 20_000
        while (finished < times && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Exact equality also fails the test when an extra, unexpected fetch finished.
        assertEquals(times, finished)
    }

    /**
     * Pairs the live price with the struck-through price, where an empty string means nothing is
     * struck through.
     */
    private fun prices(sku: SKU) = manager.getSkuInfo().first { it.sku == sku }.let { it.livePrice to it.strikeThroughPrice }

    @Test
    fun pricesMatchedAndCampaignShowsListPriceStruckThrough() {
        manager.reset()
        awaitFetch(1)
        // The line-up holds eight SKUs.
        assertEquals(8, manager.getSkuInfo().size)
        assertEquals("$24.99" to "", prices(SKU.STANDARD))
        assertEquals("$199.99" to "", prices(SKU.FULL_SERVICE_SELF_EMPLOYED))

        store.priorityCode = "SPRING20"
        // The code is set on the store first, so this second fetch uses it.
        manager.fetchPricingData()
        awaitFetch(2)
        // With the code, the live price falls to $19.99, and the earlier $24.99 is shown struck
        // through.
        assertEquals("$19.99" to "$24.99", prices(SKU.STANDARD))
        assertEquals("$0.00" to "", prices(SKU.FREE))   // a price that does not drop shows no strike-through
        assertTrue(server.requests().all { it == "POST /graphql" })
    }

    @Test
    fun refusedQueryKeepsTheBundledPrices() {
        // The code holds a quote and a brace, and the test expects the server to refuse this
        // query.
        store.priorityCode = "NOT-A-CODE\"}"
        manager.reset()
        awaitFetch(1)
        assertEquals("$19.99" to "", prices(SKU.STANDARD))   // R.string.standard_price
        manager.reset()                                       // same locale: nothing is fetched again
        awaitFetch(2)
        // Only the first reset's fetch reached the server.
        assertEquals(1, server.requests().size)
    }
}
