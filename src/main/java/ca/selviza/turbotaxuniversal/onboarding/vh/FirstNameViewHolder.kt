/*
 * Collects the user's legal first name on the first onboarding step. A text watcher is attached to
 * the input, with edits forwarded to presenter.updateFirstName and checked by
 * presenter.validateFirstName. On show, the keyboard is requested and the field is refilled with
 * the presenter's stored name. Open, back and next events are tracked, and Next is also reported
 * as a submit event.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.ui.UiHelper

class FirstNameViewHolder(root: View, carouselController: OnBoardingContract.CarouselController) :
    OnBoardingVHWithPresenter<OnBoardingContract.FirstNamePresenter>(root, carouselController), OnBoardingContract.FirstNameView {

    init {
        root.findViewById<TTUTextView>(R.id.title)?.run {
            text =
                root.resources.getString(
                        ca.selviza.tto.mobile.R.string.onboarding_welcome_name,
                        if (root.resources.configuration.smallestScreenWidthDp >= 600) " " else "\n")
        }

        root.findViewById<AppCompatEditText>(R.id.input)?.run {
            hint = root.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_hint_first_name_legal)
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            addTextChangedListener(object :
                OnBoardingInputWatcher(root) {
                override fun updateData(input: String) {
                    presenter?.updateFirstName(input)
                }

                override fun validate(input: String?): Boolean {
                    // A null presenter makes any input invalid.
                    return presenter?.validateFirstName(input) ?: false
                }
            })
        }
    }

    override fun onShow() {
        super.onShow()
        // Here the keyboard is requested before the stored first name is written back into the
        // field.
        UiHelper.requestKeyboard(itemView.findViewById(R.id.input))
        itemView.findViewById<AppCompatEditText>(R.id.input)?.run {
            setText(presenter?.firstName)
        }
        // Opening is tracked after the field is refilled.
        SegmentEvent.FIRST_NAME_OPENED.track()
    }

    override fun onBack() {
        super.onBack()
        SegmentEvent.FIRST_NAME_BACK_PRESSED.track()
    }

    override fun onNext() {
        super.onNext()
        // Next is reported to Kochava as a plain track call, not trackContinue as on the email and
        // birthday steps.
        KochavaEvent.SUBMIT_ONBOARDING_FIRSTNAME.track()
        SegmentEvent.FIRST_NAME_NEXT.track()
    }
}
