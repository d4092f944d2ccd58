package ca.selviza.turbotaxuniversal.onboarding.vh

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingTracker

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks

/**
 * This is the Base ViewHolder Class from which all view holders for onboarding screens are derived.
 * @param root  -  Parent container View for A View Holder
 */
open class OnBoardingVH(root: View, protected val carouselController: OnBoardingContract.CarouselController): RecyclerView.ViewHolder(root) {

    /**
     * Pages without a next button get no listener; onNext is then reached only by other calls such
     * as a swipe.
     */
    init {
        root.findViewById<TTUButton?>(R.id.button_next)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, View.OnClickListener { onNext() })
        }
    }

    /**
     * This method is called when the page is opened and showed on the screen
     */
    open fun onShow() = OnBoardingTracker.trackPageOpen(this.adapterPosition)

    /**
     * This method is called when user tapped "Next" button or swipe to next page.
     */
    open fun onNext() {
        // Pages are navigated by adapter position; the controller receives position plus one even
        // on the last page.
        carouselController.goToPage(adapterPosition + 1)
    }


    /**
     * This method is called when user swiped to previous page
     */
    open fun onBack() {
        // On the first page this passes -1 to the controller.
        carouselController.goToPage(adapterPosition - 1)
    }

    /**
     * Enables the next button when the page data is valid, disables it otherwise
     */
   open fun invalidateNextButton() {
        // Only re-checks the button state; pages that override validateData must call this when
        // data changes.
        itemView.findViewById<TTUButton?>(R.id.button_next)?.also { it.isEnabled = validateData() }
    }

    /**
     * This method is called when ViewHolder is bound with the data
     */
    open fun onBind() {}

    /**
     * To validate the data in the page and disable "Next" button if data in not valid
     * @see invalidateNextButton
     */
    open fun validateData(): Boolean = true
}
