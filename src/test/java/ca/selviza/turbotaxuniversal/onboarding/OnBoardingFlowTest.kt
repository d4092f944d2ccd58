package ca.selviza.turbotaxuniversal.onboarding

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import com.intuit.mobilelib.imagecapture.barcode.w2barcodelibrary.BarcodeCaptureActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Onboarding: eight pages; the manual path checks the first name, the scan path fills the personal summary. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class OnBoardingFlowTest {

    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        } while (!until() && System.currentTimeMillis() < end)
    }

    @Test
    fun manualFirstNameCheckThenLicenceScanFillsSummary() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().visible().get()
        idle()
        val pager = activity.findViewById<ViewPager2>(R.id.onboarding_carousel)
        assertEquals(8, pager.adapter!!.itemCount)
        fun page(i: Int) = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView

        page(0).findViewById<View>(R.id.button_next).performClick()   // no licence: type the details in
        idle { pager.currentItem == 1 }
        assertEquals(1, pager.currentItem)
        val input = page(1).findViewById<EditText>(R.id.input)
        input.setText("R2D2")
        assertFalse(page(1).findViewById<View>(R.id.button_next).isEnabled)
        assertEquals(View.VISIBLE, page(1).findViewById<View>(R.id.error_input).visibility)
        input.setText("Jane")
        assertTrue(page(1).findViewById<View>(R.id.button_next).isEnabled)

        pager.setCurrentItem(0, false)
        idle()
        page(0).findViewById<View>(R.id.button_scan).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, scan.intent.component!!.className)
        val payload = Bundle().apply { putString("barcode_payload", "%BCVICTORIA^DOE,\$JANE^1 MAIN ST\$VICTORIA BC V8W 1A1^?;6360=250819900101=?") }
        shadowOf(activity).receiveResult(scan.intent, 2, Intent().putExtra("barcode_payload", payload))
        idle { pager.currentItem == OnBoardingScreen.PERSONAL_SUMMARY.ordinal }
        assertEquals(OnBoardingScreen.PERSONAL_SUMMARY.ordinal, pager.currentItem)
        idle()
        assertTrue(page(4).findViewById<TextView>(R.id.name).text.contains("JANE"))
    }
}
