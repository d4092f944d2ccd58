/*
 * Drives PluActivity against AppStandInServer. It launches the activity with a recommended SKU,
 * waits for the spinner to hide, then checks the overview row count, that several rows fit on one
 * screen, and the live price in the pricing store. It then calls the presenter from Koin's root
 * scope to open a group's details and pick a SKU. Last, it checks the detail fragment, the card
 * layout and the result intent the activity finishes with.
 */
package ca.selviza.turbotaxuniversal.plu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.di.rootScope
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.app.AppStandInServer

/** Product line-up: prices fetched, the recommended SKU marked, a group's details opened, a SKU picked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class PluFlowTest {

    /**
     * Started before each test and stopped after it.
     */
    private lateinit var server: AppStandInServer

    @Before
    fun setUp() {
        server = AppStandInServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun pricesGroupsDetailsAndPick() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PluActivity::class.java)
            .putExtra("RECOMMENDED_SKU", SKU.PREMIER.prodId)
        val controller = Robolectric.buildActivity(PluActivity::class.java, intent).setup().visible()
        val plu = controller.get()
        val end = System.currentTimeMillis() + 20_000
        // A hidden spinner is the sign that loading is done. After 20 seconds the loop gives up
        // and the assertions below fail.
        while (plu.findViewById<View>(R.id.spinner).visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward by 100 ms, so delayed posts run as well as
            // ready ones.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(25)
        }
        val overview = plu.findViewById<RecyclerView>(R.id.plu_overview_list)
        // Worked count: 1 headline + 3 subtitles + 3 descriptions + 1 buffer = 8, so the 16 rows
        // mean the three groups hold eight SKU rows between them.
        assertEquals(16, overview.adapter!!.itemCount)   // headline, 3 groups of subtitle + SKUs + description, buffer
        assertTrue(overview.childCount > 4)   // rows wrap their content: several products on one screen
        assertTrue(KoinHelper.pricingStore.doWithSkuWrappers { w -> w.first { it.sku == SKU.STANDARD }.livePrice } == "$24.99")

        // The clicks below go to the presenter directly rather than through taps on views.
        val presenter = GlobalContext.get().rootScope.get<PluPresenter>()
        presenter.onClickOverviewItem(6)   // the DIY description row stands for the SKU above it (self-employed)
        assertEquals(4, presenter.detailItemCount)
        assertTrue(plu.supportFragmentManager.findFragmentByTag("detail")!!.isVisible)
        // Lets the detail list lay out its cards before their child views are measured.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        val card = plu.findViewById<RecyclerView>(R.id.plu_details_list).getChildAt(0)
        assertTrue(card.findViewById<View>(R.id.price).bottom <= card.findViewById<View>(R.id.start_button_title).top)   // Start below the price

        presenter.onClickStartForItem(1)   // STANDARD in the DIY group
        assertTrue(plu.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(plu).resultCode)
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(SKU.STANDARD.prodId, shadowOf(plu).resultIntent.getIntExtra(KEY_SKU_ID, -1))
    }
}
