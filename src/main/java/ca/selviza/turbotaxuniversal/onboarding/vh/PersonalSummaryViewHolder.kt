/*
 * Runs the onboarding carousel page that shows the user's personal summary. It fills the page's
 * fields from the attached presenter and opens a separate edit holder, whose save refreshes the
 * page. Each time the page is shown, it decides whether the scan button and address field appear
 * and whether to replay an entrance animation. Going back resets that animation so the next visit
 * plays it again. A single isAnimating flag is set while the animation runs and cleared when a
 * button fade ends or is cancelled; every click handler checks it, so taps during the animation
 * are ignored.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.PersonalSummaryEditPresenter
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.PersonalSummaryEditView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.PersonalSummaryPresenter
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract.PersonalSummaryView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingScreen
import ca.selviza.turbotaxuniversal.onboarding.TAG
import ca.selviza.turbotaxuniversal.ui.AnchorPopupFactory

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

/**
 * The root must hold the summary views looked up below; the lookups that use ?.let simply skip a
 * missing view.
 */
class PersonalSummaryViewHolder(root: View, carouselController: OnBoardingContract.CarouselController) :
    OnBoardingVHWithPresenter<PersonalSummaryPresenter>(root, carouselController),
    PersonalSummaryView,
    KoinComponent {
    /**
     * Set by resetAnimation and startAnimation, and cleared by showUIWithoutAnimation or a button
     * fade's end or cancel; while true, the edit, scan and province-hint taps do nothing.
     */
    private var isAnimating = false
    /**
     * Built once per holder from the root's context and shares the carousel controller; its
     * presenter is bound in attach, not here.
     */
    private val editVH: PersonalSummaryEditView = PersonalSummaryEditViewHolder(root.context, carouselController)
    /**
     * Assigned later in init, after the tooltip content is inflated, so it exists before any hint
     * click can fire.
     */
    private val popupWindow: PopupWindow

    init {
        root.findViewById<TextView>(R.id.edit)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, View.OnClickListener {
                if (isAnimating.not()) {
                    KochavaEvent.ONBOARDING_PERSONAL_SUMMARY_EDIT.track()
                    SegmentEvent.PERSONAL_SUMMARY_EDIT.track()
                    editVH.show()
                }
            })
        }
        // After an edit is saved, the page re-reads every field from its own presenter so it shows
        // the new values.
        editVH.setOnSaveListener {
            syncData()
        }
        root.findViewById<TTUButton>(R.id.button_scan)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, View.OnClickListener {
                if (isAnimating.not()) {
                    KochavaEvent.ONBOARDING_PERSONAL_SUMMARY_SCAN.track()
                    SegmentEvent.PERSONAL_SUMMARY_SCAN_AGAIN.track()
                    // Navigates back without the scroll animation before asking the presenter to
                    // scan; this also resets the entrance animation for the next show.
                    onBack(false)
                    presenter?.requestScanning()
                }
            })
        }

        // Province tooltip
        // Inflate the view that will render in the tooltip
        val view = (LayoutInflater.from(root.context).inflate(ca.selviza.tto.mobile.R.layout.view_anchor_popup, null) as? ViewGroup) ?: FrameLayout(root.context)
        // The message joins two strings with a space, and the first is formatted with 2020 as its
        // argument.
        view.findViewById<TextView>(R.id.message)?.text =
            root.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_province, 2020) + " " + root.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_province_desc)
        // The popup is created once here and reused on every hint tap.
        popupWindow = AnchorPopupFactory.createPopup(view)

        root.findViewById<View>(R.id.por_hint_click_area)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, View.OnClickListener {
                if (isAnimating.not()) {
                    KochavaEvent.ONBOARDING_PERSONAL_SUMMARY_PROVINCE_INFO.track()
                    SegmentEvent.PERSONAL_SUMMARY_PROVINCE_INFO.track()
                    // The anchor is looked up from itemView on each tap rather than captured at
                    // init.
                    AnchorPopupFactory.showPopupAboveAnchor(popupWindow, itemView.findViewById(R.id.por_hint_click_area))
                }
            })
        }
    }

    /**
     * The public back action always uses the scroll animation; the private overload below lets the
     * scan path turn it off.
     */
    override fun onBack() {
        onBack(scrollAnimation = true)
        SegmentEvent.PERSONAL_SUMMARY_BACK_PRESSED.track()
    }

    /**
     * If the licence was scanned, this jumps to the licence page by its enum ordinal; otherwise it
     * goes to the previous adapter position, for example 4 to 3, without passing the scroll flag.
     */
    private fun onBack(scrollAnimation: Boolean) {
        if (presenter?.isDriversLicenceScanned == true) {
            carouselController.goToPage(OnBoardingScreen.DRIVERS_LICENCE.ordinal, scrollAnimation)
        } else {
            carouselController.goToPage(adapterPosition - 1)
        }

        resetAnimation()
        // resetAnimation has hidden the views, so the next onShow must run startAnimation to bring
        // them back; this flag makes sure it does.
        presenter?.shouldShowSummaryAnimation = true
    }

    override fun onShow() {
        super.onShow()
        // Fields are refreshed before any visibility or animation changes, so the page never
        // animates in with stale values.
        syncData()
        if (presenter?.isDriversLicenceScanned == true) {
            itemView.findViewById<TTUButton>(R.id.button_scan)?.visibility = View.VISIBLE
            itemView.findViewById<TextInputLayout>(R.id.address)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TTUButton>(R.id.button_scan)?.visibility = View.GONE
            itemView.findViewById<TextInputLayout>(R.id.address)?.visibility = View.GONE
        }
        // The animation starts 800 ms after onShow, and the flag is cleared at once, so each reset
        // queues only one animated run.
        if (presenter?.shouldShowSummaryAnimation == true) {
            itemView.postDelayed({ startAnimation() }, 800)
            presenter?.shouldShowSummaryAnimation = false
        } else {
            showUIWithoutAnimation()
        }
        SegmentEvent.PERSONAL_SUMMARY_OPENED.track()
    }

    override fun onNext() {
        super.onNext()
        KochavaEvent.ONBOARDING_PERSONAL_SUMMARY.trackContinue()
        SegmentEvent.PERSONAL_SUMMARY_CONTINUE.track()
    }

    override fun attach(presenter: PersonalSummaryPresenter) {
        super.attach(presenter)
        // The edit presenter is fetched from the Koin root scope on every attach and released in
        // detach, following this holder's own lifecycle.
        editVH.attach(getKoin().rootScope.get<PersonalSummaryEditPresenter>())
    }

    override fun detach() {
        super.detach()
        editVH.detach()
    }

    /**
     * If no presenter is attached, each field is set to null.
     */
    private fun syncData() {
        itemView.findViewById<TextView>(R.id.name)?.text = presenter?.fullName
        itemView.findViewById<TextView>(R.id.email)?.text = presenter?.email
        itemView.findViewById<TextInputEditText>(R.id.birthday_input)?.setText(presenter?.dob)
        itemView.findViewById<TextInputEditText>(R.id.address_input)?.setText(presenter?.address)
        itemView.findViewById<TextView>(R.id.por)?.text = presenter?.province
    }

    /** Reset the animation for this view so it can be re-started */
    private fun resetAnimation() {
        // Blocks taps while the views are hidden, until startAnimation's fades finish or
        // showUIWithoutAnimation runs.
        isAnimating = true

        itemView.findViewById<ImageView>(R.id.blue_background).alpha = 0f
        itemView.findViewById<TTUButton>(R.id.button_scan).alpha = 0f
        itemView.findViewById<TTUButton>(R.id.button_next).alpha = 0f
        itemView.findViewById<ConstraintLayout>(R.id.summary_card).alpha = 0f
        // Pushes the card down by the dimension; startAnimation moves it back up by the same
        // amount with translationYBy.
        itemView.findViewById<ConstraintLayout>(R.id.summary_card)?.translationY = itemView.resources.getDimension(ca.selviza.tto.mobile.R.dimen.onboarding_summary_translation_Y)
    }

    private fun showUIWithoutAnimation() {
        isAnimating = false
        itemView.findViewById<ImageView>(R.id.blue_background).alpha = 1f
        itemView.findViewById<TTUButton>(R.id.button_scan).alpha = 1f
        itemView.findViewById<TTUButton>(R.id.button_next).alpha = 1f
        itemView.findViewById<ConstraintLayout>(R.id.summary_card).alpha = 1f
        itemView.findViewById<ConstraintLayout>(R.id.summary_card)?.translationY = 0f
    }

    /** Start the animation after resetAnimation() has been called */
    private fun startAnimation() {
        // The presenter can be detached during the 800 ms delay; in that case the views are shown
        // at once so the page isn't left hidden.
        if (presenter == null) {
            Logger.i(Logger.Type.ALL, TAG, "Attempt to run animation in Personal Summary when view detached")
            showUIWithoutAnimation()
            return
        }

        isAnimating = true
        itemView.findViewById<ImageView>(R.id.blue_background).alpha = 1f

        // 1) Animation for blue background
        val reveal = ViewAnimationUtils.createCircularReveal(itemView.findViewById(R.id.blue_background),
            itemView.findViewById<ImageView>(R.id.blue_background).width / 2,
            0,
            0f,
            itemView.findViewById<ImageView>(R.id.blue_background).height.toFloat())
        // The circle grows from the middle of the top edge, at width/2 and 0, with its radius
        // going from 0 to the view's height over 500 ms.
        reveal.interpolator = AccelerateDecelerateInterpolator()
        reveal.duration = 500
        reveal.start()

        // 2) Slide-in animation for the summary card
        itemView.findViewById<ConstraintLayout>(R.id.summary_card)?.animate()
            ?.translationYBy(-itemView.resources.getDimension(ca.selviza.tto.mobile.R.dimen.onboarding_summary_translation_Y))
            ?.alpha(100f)
            ?.setStartDelay(400)
            ?.setDuration(1000)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.start()

        // 3) Fade in animation for scan button
        val scanButton = itemView.findViewById<TTUButton>(R.id.button_scan)
        // Timing, in ms from the start: the reveal ends at 500; the card runs from 400 to 1400;
        // each button runs from 900 to 1700, when isAnimating is cleared.
        scanButton?.let {
            animateButton(it)
        }

        // 4) Fade in animation for next button
        val nextButton = itemView.findViewById<TTUButton>(R.id.button_next)
        nextButton?.let {
            animateButton(it)
        }
    }

    /** Fade in the button */
    private fun animateButton(button: View) {
        // Each button gets its own listener; both share the same timing, and whichever ends or is
        // cancelled first clears isAnimating for the whole page.
        button.animate()
            .alpha(100f)
            .setStartDelay(900)
            .setDuration(800)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).start()
    }
}
