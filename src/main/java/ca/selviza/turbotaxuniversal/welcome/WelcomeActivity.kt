/*
 * Shows the welcome screen, with a swipeable carousel and sign-in and sign-up buttons. User
 * actions go to an injected presenter, which calls back through the WelcomeContract.View methods
 * to toggle loading or to navigate. The presenter is attached in onCreate, after the layout is
 * set, and detached in onDestroy. Page changes in the carousel send swipe analytics, and each time
 * scrolling settles, onIdleStatusChanged is called.
 */
package ca.selviza.turbotaxuniversal.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.databinding.WelcomeViewBinding
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.BaseTTUActivity
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingActivity
import ca.selviza.turbotaxuniversal.startup.StartupEvents
import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager
import com.airbnb.lottie.LottieCompositionFactory
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.inject

/**
 * Intent extra key. Its value is read as a LaunchOption.
 */
const val EXTRA_OPTION = "extra_option"

class WelcomeActivity : BaseTTUActivity(), WelcomeContract.View {

    private val presenter: WelcomeContract.Presenter by inject()
    private lateinit var binding: WelcomeViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logged before super.onCreate, so the recorded start comes before any of the activity's
        // own setup.
        TurboTaxUniversalApp.getInstance().addEventRecord(
                StartupEvents.StartUpEventType.STARTUP_ACTIVITY_CREATE_START,
                StartupEvents.StartUpEventType.APP_CREATE_START)
        // Cached Lottie compositions are dropped here, before any carousel item calls
        // setAnimation.
        LottieCompositionFactory.clearCache(this)
        super.onCreate(savedInstanceState)
        binding = WelcomeViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The safe cast gives the presenter null when the extra is absent or not a LaunchOption.
        presenter.attachToView(this, intent.getSerializableExtra(EXTRA_OPTION) as? LaunchOption)
        binding.introAnimCarousel.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Starts as false, so the first onPageSelected call is not tracked. Only later page
            // selections send WELCOME_CAROUSEL_SWIPE.
            private var shouldTrackSwipe = false
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    onIdleStatusChanged(true)
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (shouldTrackSwipe) {
                    KochavaEvent.WELCOME_CAROUSEL_SWIPE.track()
                }
                shouldTrackSwipe = true
            }
        })
        binding.introAnimCarousel.adapter = WelcomeCarouselAdapter()
        // The empty tab callback leaves the dots without text. The mediator just keeps the
        // selected dot in step with the pager page.
        TabLayoutMediator(binding.tabDots, binding.introAnimCarousel) { _, _ ->
        }.attach()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching here pairs with the attach in onCreate, so the presenter drops this activity
        // when it is destroyed.
        presenter.detachFromView()
    }

    override fun onStart() {
        super.onStart()
        AuthorizationManager.logAuthState("Welcome")
    }

    fun onButtonClick(v: View) {
        // Clicks from any other view id are ignored.
        when (v.id) {
            R.id.sign_in -> presenter.onClickSignIn()
            R.id.new_here -> presenter.onClickSignUp()
        }
    }

    override fun showLoading() {
        binding.loadingIndicator.root.visibility = View.VISIBLE
    }

    override fun showContent() {
        binding.loadingIndicator.root.visibility = View.GONE
    }

    override fun navigateApp() {

        val intent = Intent(this, TTUActivity::class.java)
        // NEW_TASK together with CLEAR_TASK starts TTUActivity in a fresh task and removes this
        // activity and everything below it. finish() then closes this one explicitly.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToSignIn(callback: AuthorizationActionCallback) {
        AuthorizationManager.startSignInActivity(this, callback)
    }

    override fun navigateToSignUp() {
        startActivity(Intent(this, OnBoardingActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Hides the loading indicator so the welcome screen is usable again when the user comes
        // back from onboarding.
        showContent()
    }
}
