/*
 * Collects the user's email on an onboarding step. A text watcher is built around the input, with
 * edits forwarded to presenter.updateEmail and validity decided by presenter.validateEmail. onShow
 * re-formats the title with the presenter's first name, refills the field from the presenter and
 * requests the keyboard. Only Next is tracked, with a single continue event.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.ui.UiHelper

class EmailViewHolder(root: View, carouselController: OnBoardingContract.CarouselController) :
    OnBoardingVHWithPresenter<OnBoardingContract.EmailPresenter>(root, carouselController), OnBoardingContract.EmailView {

    init {
        root.findViewById<TTUTextView>(R.id.title)?.run {
            // Formats the title with an empty name as a placeholder. onShow formats it again with
            // the presenter's firstName.
            text = root.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_email, "")
        }
        root.findViewById<AppCompatEditText>(R.id.input)?.run {
            hint = root.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_hint_email)
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            addTextChangedListener(object :
                OnBoardingInputWatcher(root) {
                override fun updateData(input: String) {
                    presenter?.updateEmail(input)
                }

                override fun validate(input: String?): Boolean {
                    // Without a presenter the input is always reported invalid.
                    return presenter?.validateEmail(input) ?: false
                }
            })
        }
    }

    override fun onShow() {
        super.onShow()
        itemView.findViewById<TTUTextView>(R.id.title)?.run {
            text = itemView.resources.getString(ca.selviza.tto.mobile.R.string.onboarding_email, presenter?.firstName)
        }
        itemView.findViewById<AppCompatEditText>(R.id.input)?.run {
            // Restores whatever email the presenter already holds, so returning to this step keeps
            // earlier input.
            setText(presenter?.email)
        }
        // The keyboard is requested only after the title and text are set.
        UiHelper.requestKeyboard(itemView.findViewById(R.id.input))

    }


    override fun onNext() {
        super.onNext()
        KochavaEvent.ONBOARDING_EMAIL.trackContinue()
    }
}
