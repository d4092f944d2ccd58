/*
 * Runs the driver's-licence onboarding step. The scan button asks the presenter to start scanning.
 * A FAQ link opens a bottom slide dialog that holds an inflated FAQ layout. Next is treated as
 * skipping the scan in favour of manual entry. The dialog and its content are built once in init
 * and reused on every open. Each action is reported to both analytics event types.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.ui.BottomSlideDialogParent
import ca.selviza.turbotaxuniversal.ui.TTOBottomSlideDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode

class DriversLicenceViewHolder(
    root: View,
    carouselController: OnBoardingContract.CarouselController
) : OnBoardingVHWithPresenter<OnBoardingContract.DriversLicencePresenter>(root, carouselController),
    OnBoardingContract.DriversLicenceView {

    /**
     * The carousel controller must also implement BottomSlideDialogParent. Otherwise this cast
     * throws ClassCastException as soon as the view holder is constructed.
     */
    private val slideDialog = TTOBottomSlideDialog(carouselController as BottomSlideDialogParent)

    init {
        root.findViewById<TTUButton>(R.id.button_scan)?.setOnClickListener {
            KochavaEvent.ONBOARDING_DRIVERS_LICENCE_SCAN.track()
            SegmentEvent.DRIVERS_LICENCE_SCAN_PRESSED.track()
            presenter?.requestScanning()
        }
        root.findViewById<TTUTextView>(R.id.drivers_licence_faq)?.setOnClickListener {
            KochavaEvent.ONBOARDING_DRIVERS_LICENCE_HOW_CLICK.track()
            SegmentEvent.DRIVERS_LICENCE_HOW_LINK_CLICKED.track()
            slideDialog.show()
        }
        // The layout is inflated without a parent, so root layout params from XML are not applied.
        // The result becomes the dialog's content.
        val faqContent: LinearLayout = (LayoutInflater.from(root.context).inflate(
            ca.selviza.tto.mobile.R.layout.view_drivers_licence_faq,
            null
        ) as LinearLayout)
        slideDialog.setContent(faqContent)
        // On tablet devices the image with id bar is hidden. Its lookup is not null-safe, so the
        // FAQ layout must contain it.
        if (TTUGeneralUtil.isTabletDevice()) {
            val bar = faqContent.findViewById<ImageView>(R.id.bar)
            bar.setVisibility(View.GONE)
        }
        // The close icon only asks the dialog to close. The close tracking is attached to
        // onCloseListener instead of this click handler.
        faqContent.findViewById<ImageView>(R.id.close).setOnClickListener {
            slideDialog.close()
        }
        slideDialog.onCloseListener = {
            KochavaEvent.ONBOARDING_DRIVERS_LICENCE_HOW_CLOSE.track()
            SegmentEvent.DRIVERS_LICENCE_HOW_LINK_CLOSED.track()
        }
        // Skipped silently if the layout has no animation view.
        root.findViewById<LottieAnimationView>(R.id.drivers_licence_scan_animation)?.run {
            setAnimation(ca.selviza.tto.mobile.R.raw.drivers_licence)
            // Only API level N (24) is forced to software rendering; every other version keeps
            // Lottie's default render mode.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
                setRenderMode(RenderMode.SOFTWARE)
            }
        }
    }

    override fun onShow() {
        super.onShow()
        SegmentEvent.DRIVERS_LICENCE_OPENED.track()
    }

    override fun onBack() {
        super.onBack()
        SegmentEvent.DRIVERS_LICENCE_BACK_PRESSED.track()
    }

    /**
     * Next means skip. The scanned flag is cleared and manual input is requested before
     * super.onNext runs, and only then are the skip events tracked.
     */
    override fun onNext() {
        presenter?.isDriversLicenceScanned = false
        presenter?.requestManualInput()
        super.onNext()
        KochavaEvent.ONBOARDING_DRIVERS_LICENCE_SKIP.track()
        SegmentEvent.DRIVERS_LICENCE_SKIP_PRESSED.track()
    }
}
