package ca.selviza.turbotaxuniversal.startup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TestTurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingActivity
import ca.selviza.turbotaxuniversal.startup.activity.SplashScreenActivity
import ca.selviza.turbotaxuniversal.startup.dialogs.ForceUpgradeTtuAppDialog
import ca.selviza.turbotaxuniversal.runUntil
import ca.selviza.turbotaxuniversal.welcome.WelcomeActivity
import com.intuit.platform.standin.PlatformStandInServer
import com.intuit.platform.standin.SignedConfigPublisher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.app.AppStandInServer
import java.util.concurrent.TimeUnit

/** The app's start: Application, splash (config, device id, version gates, retries) and the welcome screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestTurboTaxUniversalApp::class)
class StartPathTest {

    private lateinit var caas: PlatformStandInServer
    private lateinit var prices: AppStandInServer
    private val app get() = RuntimeEnvironment.getApplication() as TurboTaxUniversalApp

    @Before
    fun setUp() {
        caas = PlatformStandInServer()
        System.setProperty("intuit.config.host", caas.url("/"))
        // This must equal the secret publishConfig signs with.
        Configuration.CAAS_SECRETS = arrayOf("caas-test-secret")
        prices = AppStandInServer.start()
    }

    @After
    fun tearDown() {
        caas.stop()
        System.clearProperty("intuit.config.host")
        prices.stop()
    }

    /** The signed remote config the splash fetches: [json] for the "android" profile, an empty one for the versioned profile. */
    private fun publishConfig(json: String) {
        val config = SignedConfigPublisher(caas, "/APP_ID_PLACEHOLDER/")
        config.publish("android", json, null, "caas-test-secret", false)
        config.publish("android_3.1.2", "{}", null, "caas-test-secret", false)
    }

    /**
     * setup() takes the splash through resume, so its startup work is under way. Its results
     * arrive later and are polled for.
     */
    private fun startSplash(): Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    @Test
    fun splashGetsConfigAndDeviceIdThenWelcomeWithCarouselAndButtons() {
        // userGroup "a" is what makes isUserGroupA true further down.
        publishConfig("""{"userGroup":"a","appCurrentTaxYear":2024,"minSdkSupport":{"minVersion":"23"}}""")
        assertTrue(app === TurboTaxUniversalApp.getInstance())
        assertNotNull(app.getDefaultAuthorizationClient())
        val splash = startSplash()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the polled value is kept in next
        // for the assertion and for building the welcome screen.
        runUntil(250) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(WelcomeActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
        // The device id must have been set by the time the welcome screen is started.
        assertTrue(KoinHelper.appDataModel.getDeviceId().isNotEmpty())
        assertTrue(KoinHelper.abTestHelper.isUserGroupA())

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, next).setup().visible().get()
        val carousel = welcome.findViewById<ViewPager2>(R.id.intro_anim_carousel)
        assertEquals(4, carousel.adapter!!.itemCount)
        // The ViewPager2's first child is its inner RecyclerView, which holds the view for page 0.
        val page = (carousel.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(welcome.getString(R.string.launch_accuracy_title), page.findViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.sign_in).visibility)
        val dots = welcome.findViewById<TabLayout>(R.id.tabDots)
        // dot(i) gives a fresh tick_mark drawable the state of tab i's view and takes the constant
        // state of the drawable that state selects. Two tabs in different states therefore give
        // different values.
        fun dot(i: Int) = welcome.getDrawable(R.drawable.tick_mark)!!.apply { state = dots.getTabAt(i)!!.view.drawableState }.current.constantState
        assertNotEquals(dot(0), dot(1))   // the page on show has its own dot
        welcome.findViewById<View>(R.id.new_here).performClick()
        // A second nextStartedActivity call returns the activity the button click started.
        assertEquals(OnBoardingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun tooOldAppVersionStopsAtTheUpgradeDialog() {
        // The test expects this minimum version to be above the version of the running app, so the
        // splash must stop at the upgrade dialog.
        publishConfig("""{"minAppVersionSupport":{"minVersion":"30200","unsupportedMessageTittle":"Update now"}}""")
        val splash = startSplash() as SplashScreenActivity
        // The dialog is found by its fragment tag "dialog".
        runUntil(250) { splash.supportFragmentManager.findFragmentByTag("dialog") != null }
        assertTrue(splash.supportFragmentManager.findFragmentByTag("dialog") is ForceUpgradeTtuAppDialog)
        // Ten seconds of looper time lets any delayed navigation run, yet no activity may be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun configUnavailableAfterThreeTriesShowsDialogThatExits() {
        // Every path answers 503 with an empty body, so each config attempt fails.
        caas.respond("/") { PlatformStandInServer.Response(503, "text/plain", ByteArray(0)) }
        val splash = startSplash()
        runUntil(250) { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The title is read from the alertTitle view inside the AppCompat dialog's layout.
        assertEquals(splash.getString(R.string.config_error_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // generateSequence stops at the first null, so the count is the number of requests
        // takeRequest hands back without waiting.
        assertTrue(generateSequence { caas.takeRequest(0, TimeUnit.SECONDS) }.count() >= 3)
    }
}
