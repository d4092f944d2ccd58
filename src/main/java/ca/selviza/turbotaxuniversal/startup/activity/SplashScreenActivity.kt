/*
 * Runs the splash screen: it plays a looping Lottie animation, starts the tracking and push SDKs,
 * and waits for a presenter to decide when to move on to WelcomeActivity or to show an error. The
 * presenter is attached in onCreate and detached in onDestroy, and it calls back into
 * launchStartupActivity, onError or exitApp. notifyAnimationComplete can be sent from three
 * places: each animation repeat, a 5.5 second timeout, and a 2.5 second delay when system
 * animations are off. Because it may arrive more than once, launchStartupActivity returns early
 * once the activity is finishing.
 */
package ca.selviza.turbotaxuniversal.startup.activity

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.databinding.ActivitySplashScreenBinding
import ca.selviza.turbotaxuniversal.appshell.activities.BaseTTUActivity
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaMarketingUtil
import ca.selviza.turbotaxuniversal.appshell.utils.PushnotificationManager
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.DialogFragmentCallback
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.startup.StartupContract
import ca.selviza.turbotaxuniversal.startup.StartupEvents
import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager
import ca.selviza.turbotaxuniversal.utils.PricingManager
import ca.selviza.turbotaxuniversal.welcome.EXTRA_OPTION
import ca.selviza.turbotaxuniversal.welcome.LaunchOption
import ca.selviza.turbotaxuniversal.welcome.WelcomeActivity
import com.airbnb.lottie.LottieDrawable
import kotlinx.coroutines.delay
import org.koin.android.ext.android.inject

private const val TAG = "SplashScreen"

/**
 * Guarantees we launch the next Activity within 5.5 seconds of opening the app.
 * This is to avoid keeping the user on the splash screen if the animation is very slow.
 */
private const val LOTTIE_ANIMATION_DURATION_MS = 5000L

@Suppress("DEPRECATION")
class SplashScreenActivity : BaseTTUActivity(), StartupContract.View {

    /**
     * Koin resolves these lazily on first access, so nothing is injected for an instance that
     * finishes in the early task-root check.
     */
    private val presenter: StartupContract.Presenter by inject()
    private val pricingManager: PricingManager by inject()
    private val eventRecordLogger: EventRecordLogger by inject()
    private lateinit var binding: ActivitySplashScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If this activity is not the task root and its task was brought to the front,
        // finish it and let the existing root instance continue.
        if (!isTaskRoot && intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish()
            return
        }

        // Attached before the animation and timers start, because their callbacks call the
        // presenter right away.
        presenter.attachToView(this)
        initializeTrackers()

        initLottieAnimation()

        // Timeout so we do not keep the user waiting
        lifecycleScope.launchWhenStarted {
            Logger.i(Logger.Type.ALL, TAG, "TIMEOUT")
            // 5000 ms times 1.1 gives 5500 ms. launchWhenStarted suspends this block while the
            // activity is stopped, so the timeout only counts time spent started.
            delay((LOTTIE_ANIMATION_DURATION_MS * 1.1f).toLong()).let {
                presenter.notifyAnimationComplete()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachFromView()
    }

    override fun onStart() {
        super.onStart()
        AuthorizationManager.logAuthState("Splash")
    }

    override fun getDialogFragmentCallback(dialogId: Int): DialogFragmentCallback? {
        // The cast throws ClassCastException if the injected presenter does not also implement
        // DialogFragmentCallback.
        return (presenter as DialogFragmentCallback)
    }

    private fun initLottieAnimation() {
        with(binding.splashLottieAnimation) {
            repeatCount = LottieDrawable.INFINITE
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) = Unit
                override fun onAnimationCancel(animation: Animator) = Unit
                // With an infinite repeat count this fires at the end of each loop. After the
                // first full play, later loops cover only frames 180 to 300, and the presenter is
                // notified on every repeat.
                override fun onAnimationRepeat(animation: Animator) {
                    setMinFrame(180)
                    setMaxFrame(300)
                    presenter.notifyAnimationComplete()
                }
            })
            playAnimation()
        }

        // if user disables the animations under developer settings, finish the splash after a short delay
        if (Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0f) {
            Logger.i(Logger.Type.ALL, TAG, "ANIMATION_DISABLED")
            lifecycleScope.launchWhenStarted {
                delay(2500).let {
                    presenter.notifyAnimationComplete()
                }
            }
        }
    }

    override fun launchStartupActivity(isFirstLaunch: Boolean) {
        // Guards against the second and later of the several notifyAnimationComplete paths leading
        // here again.
        if (isFinishing)
            return

        // Stops the repeat listener from sending more notifications while the activity is leaving.
        binding.splashLottieAnimation.cancelAnimation()
        pricingManager.reset()

        Intent(this, WelcomeActivity::class.java).apply {
            val activity = this@SplashScreenActivity
            if (isFirstLaunch) {
                // On a first launch no launch option is put on the intent, and the activity is
                // marked idle.
                activity.onIdleStatusChanged(true)
            } else {
                // retrieve which launch option to use, defaulting to sign in
                val startOption =
                    intent.getSerializableExtra(EXTRA_OPTION) as LaunchOption? ?: LaunchOption.SIGN_IN
                putExtra(EXTRA_OPTION, startOption)
            }
            // Finishing before startActivity takes the splash screen off the back stack. The
            // option bundle cross-fades to the welcome screen.
            activity.finish()
            activity.startActivity(
                this,
                ActivityOptionsCompat.makeCustomAnimation(
                    activity,
                    R.anim.fade_in,
                    R.anim.splash_fade_out
                ).toBundle()
            )
        }
    }

    override fun onError(dialogMessageId: Int) {
        showFragmentDialog(dialogMessageId)
        // Marks the activity idle while the error dialog is shown.
        onIdleStatusChanged(true)
    }

    override fun exitApp() {
        // Closes every activity in the task and removes the task from recents.
        finishAndRemoveTask()
    }

    private fun initializeTrackers() {
        // Each record pairs an event type with the earlier type it is measured against, so the
        // three SDK init calls are bracketed by start and end records.
        eventRecordLogger.addEventRecord(
            StartupEvents.StartUpEventType.INIT_TRACKERS_START,
            StartupEvents.StartUpEventType.BOOTSTRAP_START
        )
        KochavaMarketingUtil.initializeAllTrackers(applicationContext)
        AppMonitorAndCrashLogger.INSTANCE.init(applicationContext)
        PushnotificationManager.initPushNotificationSDK(applicationContext)
        eventRecordLogger.addEventRecord(
            StartupEvents.StartUpEventType.INIT_TRACKERS_END,
            StartupEvents.StartUpEventType.INIT_TRACKERS_START
        )
        eventRecordLogger.addEventRecord(
            StartupEvents.StartUpEventType.SPLASH_SCREEN_CREATE_START,
            StartupEvents.StartUpEventType.APP_CREATE_START
        )
    }
}
