/*
 * Hosts a paged onboarding flow in a ViewPager2 with swiping turned off, so pages change only
 * through goToPage, which the presenter and page holders drive through the contract methods. A
 * Koin module is loaded in onCreate before the lazily resolved presenter is first used, and it is
 * unloaded in onDestroy after the presenter is detached. A progress bar is animated to a
 * precomputed value for each page, and the value starts again from zero after each STOP page.
 * Navigation methods start sign-in, sign-up, product picking, barcode scanning and the main app,
 * and onActivityResult and onRequestPermissionsResult pass those results back to the presenter.
 */
package ca.selviza.turbotaxuniversal.onboarding

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R as MobileR
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.BaseTTUActivity
import ca.selviza.turbotaxuniversal.appshell.activities.TTUActivity
import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.DialogFragmentCallback
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment
import ca.selviza.turbotaxuniversal.di.onboardingModule
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.onboarding.vh.OnBoardingVH
import ca.selviza.turbotaxuniversal.plu.KEY_SKU_ID
import ca.selviza.turbotaxuniversal.plu.PluActivity
import ca.selviza.turbotaxuniversal.plu.RECOMMENDED_PLU_REQUEST
import ca.selviza.turbotaxuniversal.startup.task.AuthorizationManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.barcode.w2barcodelibrary.BarcodeCaptureActivity
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.spc.authorization.AuthorizationClient

import java.io.Serializable

import kotlin.math.abs

import org.koin.android.ext.android.getKoin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import ca.selviza.turbotaxuniversal.di.rootScope

/**
 * Acts both as the carousel controller and as the presenter's view, so the presenter's navigation
 * requests land in goToPage and the navigate methods below.
 */
class OnBoardingActivity :
    BaseTTUActivity(),
    OnBoardingContract.CarouselController,
    OnBoardingContract.View {

    /**
     * Resolved from the root Koin scope on first access, which is attachToView in onCreate, after
     * onboardingModule has been loaded.
     */
    private val presenter: OnBoardingContract.Presenter by lazy {
        getKoin().rootScope.get()
    }

    /**
     * Maps each page position to a progress value from 0 to maximumProgressForSmoothScroll, plus
     * one key equal to the page count for the finish position; it is filled once in onCreate.
     */
    private val progressBarMap = mutableMapOf<Int, Int>()

    // Maps each page position to a progress value; progress restarts after every STOP page.
    private fun populateProgressBarMap() {
        var currentPos = 0
        // STOP ordinals in enum order, plus the page count as a final end point, so the pages
        // after the last STOP page also form a segment.
        val stopPositions = OnBoardingScreen.values().asIterable()
            .filter { page -> page.progressStatus == ProgressStatus.STOP }
            .map { page -> page.ordinal }
            .toMutableList()
            .apply { add(OnBoardingScreen.values().size) }
        stopPositions.forEach { pos ->
            val steps = pos - currentPos
            for (i in currentPos..pos) {
                // Each position in a segment gets its linear share of the maximum, and the STOP
                // page itself gets the maximum; with ten pages and one STOP page at ordinal 4,
                // positions 0 to 4 get 0, 2500, 5000, 7500, 10000 and positions 5 to 10 get 0,
                // 2000, 4000, 6000, 8000, 10000.
                progressBarMap[i] = (i - currentPos) * maximumProgressForSmoothScroll / steps
            }
            // The next segment starts just after the STOP page, so that page is not counted twice.
            currentPos = pos + 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the presenter is first touched below.
        loadKoinModules(onboardingModule)

        setContentView(R.layout.activity_onboarding)

        // Restored state is null on a fresh start or when the saved value is not a HashMap.
        presenter.attachToView(
            this,
            savedInstanceState?.getSerializable(BUNDLE_STATE) as? HashMap<String, Any>
        )

        findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.adapter = OnBoardingAdapter(this)
        // With swiping off, only goToPage moves the carousel, which keeps the progress bar in step
        // with it.
        findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.isUserInputEnabled = false

        findViewById<ImageView>(MobileR.id.button_back)?.setOnClickListener { onBackPressed() }

        // The logger keeps this activity as its context until onDestroy clears it.
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().setContext(this)
        // Must fill the map before the posted moveProgressBar below reads it.
        populateProgressBarMap()

        // Posted so it runs after the first layout, when the current item and its view holder
        // exist; equal positions animate the bar from its current value to that page's value.
        findViewById<ViewPager2>(MobileR.id.onboarding_carousel).post {
            val position = findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.currentItem ?: 0
            onShowForItemAtPos(position)
            moveProgressBar(position, position)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate reads back.
        outState.putSerializable(BUNDLE_STATE, presenter.stateToSave as Serializable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown runs in reverse order of onCreate: detach the presenter, drop the logger's
        // reference to this activity, then unload the module.
        presenter.detachFromView()
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().setContext(null)
        unloadKoinModules(onboardingModule)
    }

    override fun navigateSignUp(sku: Int, callback: AuthorizationActionCallback) {
        AuthorizationManager.startSignUpActivity(this, sku, callback)
    }

    override fun navigateSignIn(callback: AuthorizationActionCallback) {
        AuthorizationManager.startSignInActivity(this, callback)
    }

    override fun navigatePLU(recommendedSKU: Int, shouldAnimate: Boolean) {
        val bundle = Bundle()
        bundle.putInt("RECOMMENDED_SKU", recommendedSKU)
        val intent = Intent(this, PluActivity::class.java)
            .apply {
                putExtras(bundle)
            }
        // The chosen product comes back in onActivityResult under RECOMMENDED_PLU_REQUEST.
        startActivityForResult(intent, RECOMMENDED_PLU_REQUEST)
        if (shouldAnimate) {
            // Must follow startActivityForResult to apply to that transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * Does not call the superclass, so back never closes the activity here; the current page's
     * holder handles it through onBack, and the back press is tracked even when no holder is
     * found.
     */
    override fun onBackPressed() {
        findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.apply {
            val position = currentItem
            // ViewPager2's first child is its internal RecyclerView, which is how the holder for a
            // position is found.
            val viewHolder =
                findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.getChildAt(0)
                    ?.let { it as? RecyclerView }?.findViewHolderForAdapterPosition(position)
            (viewHolder as? OnBoardingVH)?.onBack()
            OnBoardingTracker.trackBackFromPage(position)
        }
    }

    private fun moveProgressBar(currentItem: Int, targetPos: Int) {
        findViewById<ProgressBar>(MobileR.id.obProgress).apply {
            max = maximumProgressForSmoothScroll
            // Animates from the bar's current progress to the target's map value, or to the
            // maximum when the target has no entry.
            val animation = ObjectAnimator.ofInt(
                this,
                "progress",
                progress,
                progressBarMap[targetPos] ?: maximumProgressForSmoothScroll
            )
            animation.duration = progressBarAnimationTime
            // Jumping across the whole bar happens instantly instead of animating
            if (abs((progressBarMap[currentItem] ?: 0) - (progressBarMap[targetPos] ?: 0)) == maximumProgressForSmoothScroll) {
                animation.duration = 0
            }
            animation.start()
        }
    }

    override fun goToPage(targetPos: Int, smoothScroll: Boolean) {
        val adapterSize = findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.adapter?.itemCount
            ?: 0
        // A target one past the last page ends onboarding instead of scrolling; with no adapter
        // the size is 0.
        if (targetPos == adapterSize) {
            presenter.onOnBoardingFinish()
            return
        }
        // A negative target resets the presenter and closes the activity.
        if (targetPos < 0) {
            presenter.reset()
            finish()
        } else if (findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.currentItem != targetPos) {
            findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.apply {
                // Read before setCurrentItem, so the bar's jump check compares the old page with
                // the new one.
                val startPosition = currentItem
                moveProgressBar(startPosition, targetPos)
                setCurrentItem(targetPos, smoothScroll)
                onShowForItemAtPos(targetPos)
            }
        }
    }

    private fun onShowForItemAtPos(targetPos: Int) {
        // Waits 300 ms so the target page's holder is bound after the scroll; if it still isn't
        // found, onShow is skipped.
        findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.postDelayed({
            (findViewById<ViewPager2>(MobileR.id.onboarding_carousel)?.getChildAt(0)
                ?.let { it as? RecyclerView }?.findViewHolderForAdapterPosition(targetPos) as? OnBoardingVH)?.onShow()
        }, 300)
    }

    override val authClient: AuthorizationClient get() {
        return (TurboTaxUniversalApp.getInstance()).getDefaultAuthorizationClient()
    }

    override fun getDialogFragmentCallback(dialogId: Int): DialogFragmentCallback {
        // Every dialog id is routed to the presenter, which is cast to the callback type.
        return presenter as DialogFragmentCallback
    }

    override fun navigateDriversLicenceManualInput() {
        // Goes to the page after DRIVERS_LICENCE.
        goToPage(OnBoardingScreen.DRIVERS_LICENCE.ordinal + 1)
    }

    override fun navigatePersonalSummary() {
        // Jumps straight to PERSONAL_SUMMARY without a scroll animation.
        goToPage(OnBoardingScreen.PERSONAL_SUMMARY.ordinal, false)
    }

    override fun onDriversLicenceDataParsed(province: String) {
        // An empty province is tracked as "other".
        OnBoardingTracker.trackScanSucceed(province.ifEmpty { "other" })
    }

    override fun showDriversLicenceParseFailureDialog() {
        showFragmentDialog(TTUDialogFragment.DRIVERS_LICENCE_PARSE_FAILURE)
    }

    override fun navigateLastYearTaxNext() {
        goToPage(OnBoardingScreen.LAST_YEAR_TAX.ordinal + 1)
    }

    override fun initImageCaptureConfig(config: ImageCaptureConfig) {
        ImageCaptureInitializer.setConfig(this, config)
    }

    override fun navigateDriversLicenceScanning() {
        // Without camera permission, scanning resumes in onRequestPermissionsResult once
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_PERMISSION
            )
        } else {
            OnBoardingTracker.trackScanOpen()
            // The spinner stays until the scan result arrives in onActivityResult, which hides it.
            showLoading()
            startActivityForResult(Intent(this, BarcodeCaptureActivity::class.java), REQUEST_SCAN_BARCODE)
        }
    }

    override fun navigateApp(sku: Int, data: OnBoardingData) {
        val intent = Intent(this, TTUActivity::class.java).apply {
            putExtra("SKU_SELECTED", sku)
            putExtra("extra_onboarding_data", data as Parcelable)
            putExtra("NEW_RETURN", true)
            // Clearing the task leaves the new activity as the only one in it, so back cannot
            // return to onboarding.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        finish()
        startActivity(intent)
    }

    override fun removeViewInPlaceholder(view: View) {
        // Clears every child of the placeholder, not only the given view.
        findViewById<FrameLayout>(MobileR.id.placeholder)?.removeAllViews()
    }

    override fun onShowBottomSheetDialog(dialog: BottomSheetDialog?) {}

    override fun showInPlaceholder(view: View, floating: Boolean) {
        // The floating flag is not used, so the view is always added to the placeholder.
        findViewById<FrameLayout>(MobileR.id.placeholder)?.addView(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RECOMMENDED_PLU_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes -1 when the result has no data or no SKU extra.
                presenter.onProductSelected(
                    data?.getIntExtra(KEY_SKU_ID, -1) ?: -1
                )
            } else {
                // Any result other than OK, such as a cancel, shows main_view_lifestyle again.
                findViewById<ViewGroup>(R.id.main_view_lifestyle).visibility = View.VISIBLE
            }
        } else if (requestCode == REQUEST_SCAN_BARCODE) {
            // Undoes the showLoading from the scan start for every outcome.
            hideLoading()
            // RESULT_BARCODE carries a scanned payload and RESULT_ERROR is a scan error; anything
            // else counts as a cancel. A missing payload with RESULT_BARCODE calls nothing.
            if (resultCode == BarcodeCaptureActivity.RESULT_BARCODE && data != null) {
                data.getBundleExtra(BarcodeCaptureActivity.BARCODE_PAYLOAD)?.getString(BarcodeCaptureActivity.BARCODE_PAYLOAD)?.also { payload ->
                    presenter.onDriversLicenceScanned(payload)
                }
            } else if (resultCode == BarcodeCaptureActivity.RESULT_ERROR) {
                presenter.onDriversLicenceScanned(null)
                OnBoardingTracker.trackScanError()
            } else {
                OnBoardingTracker.trackScanCancel()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION -> {
                // Only the first result is checked because exactly one permission was requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OnBoardingTracker.trackCameraPermissionResult(true)
                    OnBoardingTracker.trackScanOpen()
                    // Same scan start as in navigateDriversLicenceScanning.
                    showLoading()
                    startActivityForResult(
                        Intent(this, BarcodeCaptureActivity::class.java),
                        REQUEST_SCAN_BARCODE
                    )
                } else {
                    OnBoardingTracker.trackCameraPermissionResult(false)
                    // On denial the user stays on the current page.
                    Toast.makeText(this, R.string.permission_camera_required, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun showLoading() {
        findViewById<ProgressBar>(MobileR.id.spinner).visibility = View.VISIBLE
        // INVISIBLE keeps the carousel's layout space while the spinner shows.
        findViewById<ViewPager2>(MobileR.id.onboarding_carousel).visibility = View.INVISIBLE
    }

    private fun hideLoading() {
        findViewById<ProgressBar>(MobileR.id.spinner).visibility = View.GONE
        findViewById<ViewPager2>(MobileR.id.onboarding_carousel).visibility = View.VISIBLE
    }

    companion object {
        /**
         * Request codes that tell the scan and permission results apart in the callbacks above.
         */
        private const val REQUEST_SCAN_BARCODE = 1
        private const val REQUEST_PERMISSION = 2
        /**
         * Scale of the progress bar and of every value in progressBarMap; integer division in the
         * map truncates on this scale, so a third becomes 3333.
         */
        private const val maximumProgressForSmoothScroll = 10000
        /**
         * Animation duration in milliseconds for each move of the progress bar.
         */
        const val progressBarAnimationTime: Long = 800
    }
}
