package ca.selviza.turbotaxuniversal.onboarding.vh

import android.view.View

import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract

/**
 * Base ViewHolder class with MVP architecture support
 * @param root - Root view for the View holder - a carousel page.
 * @param carouselController - control for external actions.
 * @property presenter - presenter for the view, set in attach and cleared in detach
 */
open class OnBoardingVHWithPresenter<T> (root: View, carouselController: OnBoardingContract.CarouselController)
    : OnBoardingVH(root, carouselController), OnBoardingContract.ViewWithPresenter<T> {

    /**
     * Null before attach and after detach, so every use must be null-safe.
     */
    protected var presenter: T? = null

    override fun attach(presenter: T) {
        this.presenter = presenter
    }

    override fun detach() {
        presenter = null
    }
}
