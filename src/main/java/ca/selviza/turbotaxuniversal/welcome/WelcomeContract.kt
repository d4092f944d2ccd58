/*
 * Sets out the welcome screen's two-way contracts. Presenter drives View for loading and
 * navigation, and CarouselPresenter supplies each page's data to CarouselItemView by position.
 */
package ca.selviza.turbotaxuniversal.welcome

import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback
import ca.selviza.turbotaxuniversal.models.WelcomeCarouselItem

interface WelcomeContract {
    interface View {
        fun navigateApp()
        fun navigateToSignIn(callback: AuthorizationActionCallback)
        fun navigateToSignUp()

        fun showFragmentDialog(id: Int): Boolean
        fun showContent()
        fun showLoading()
    }

    interface Presenter {
        /**
         * WelcomeActivity passes null when its EXTRA_OPTION is absent or not a LaunchOption.
         */
        fun attachToView(view: View, option: LaunchOption?)
        fun onClickSignIn()
        fun onClickSignUp()
        fun detachFromView()
    }

    interface CarouselPresenter {
        fun getCarouselItemCount(): Int
        /**
         * The adapter passes its own position here. Valid positions run from 0 to
         * getCarouselItemCount() minus 1.
         */
        fun onBindCarouselItem(position: Int, itemView: CarouselItemView)
    }

    interface CarouselItemView {
        fun bind(data: WelcomeCarouselItem)
    }
}
