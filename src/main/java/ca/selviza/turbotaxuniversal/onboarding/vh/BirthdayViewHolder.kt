/*
 * Runs the date-of-birth onboarding step. Tapping the field opens a date picker. A confirmed date
 * goes to the presenter, and the field text and the cached selection are then read back from it.
 * The step counts as valid only when the field is not blank. onShow and onBack toggle the view's
 * visibility, and every step transition is tracked.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.ui.DatePickerFactory

class BirthdayViewHolder(root: View, carouselController: OnBoardingContract.CarouselController) : OnBoardingVHWithPresenter<OnBoardingContract.BirthdayPresenter>(root, carouselController), OnBoardingContract.BirthdayView {

    /**
     * Millisecond timestamp passed to the date picker as its starting value. It holds -1 whenever
     * the presenter has no date of birth.
     */
    private var selectedDate = -1L

    init {
        root.findViewById<AppCompatEditText>(R.id.input_dob)?.setOnClickListener {
            val builder = DatePickerFactory.createDatePicker(selectedDate)
            builder.show(carouselController.getSupportFragmentManager(), builder.toString())
            // On confirm, the presenter receives the picked value first. This ordering lets
            // syncBirthday read the updated dob and dobInMillisecond back from it.
            builder.addOnPositiveButtonClickListener {
                presenter?.updateDob(it)
                syncBirthday()
                invalidateNextButton()
            }
        }
    }

    private fun syncBirthday() {
        // Refreshing the cache here means the next picker opens on the date the presenter stored,
        // not on a stale choice.
        selectedDate = presenter?.dobInMillisecond ?: -1L
        itemView.findViewById<AppCompatEditText>(R.id.input_dob)?.setText(presenter?.dob)
        invalidateNextButton()
    }

    override fun validateData(): Boolean {
        val birthday = itemView.findViewById<AppCompatEditText>(R.id.input_dob)?.text
        // A missing view gives null text. Null and whitespace-only text both make the step
        // invalid.
        return birthday.isNullOrBlank().not()
    }

    override fun onShow() {
        super.onShow()
        itemView.visibility = View.VISIBLE
        SegmentEvent.BIRTHDAY_OPENED.track()
        syncBirthday()
    }

    override fun onBack() {
        super.onBack()
        // The step hides itself on back, which mirrors onShow making it visible again.
        itemView.visibility = View.GONE
        SegmentEvent.BIRTHDAY_BACK_PRESSED.track()
    }

    override fun onNext() {
        super.onNext()
        KochavaEvent.ONBAORDING_BIRTHDAY.trackContinue()
        SegmentEvent.BIRTHDAY_CONTINUE.track()
    }
}
