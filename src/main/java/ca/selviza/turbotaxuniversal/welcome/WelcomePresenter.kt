/*
 * Drives the welcome screen. On attach it fills the carousel from the repository variant matching
 * the user's A/B group, then either jumps straight to sign-in or sign-up for a launch option or
 * records app-open tracking. Button clicks send tracking events before asking the view to
 * navigate. The presenter passes itself as the callback to sign-in, so sign-in, sign-up and
 * sign-out results come back here and switch the view between loading, content, dialogs and the
 * app.
 */
package ca.selviza.turbotaxuniversal.welcome

import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaAccountActionOrigin_WELCOME
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaAccountActionOrigin_WIDGET
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEventWelcome
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment
import ca.selviza.turbotaxuniversal.models.WelcomeCarouselItem
import ca.selviza.turbotaxuniversal.utils.ABTestHelper
import ca.selviza.turbotaxuniversal.welcome.WelcomeContract.CarouselItemView
import ca.selviza.turbotaxuniversal.welcome.WelcomeContract.CarouselPresenter
import ca.selviza.turbotaxuniversal.welcome.WelcomeContract.Presenter
import ca.selviza.turbotaxuniversal.welcome.WelcomeContract.View

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ca.selviza.turbotaxuniversal.di.rootScope

open class WelcomePresenter : CarouselPresenter,
    KoinComponent,
    SignOutCompletionHandler,
    AuthorizationActionCallback,
    Presenter {

    /**
     * Null after detachFromView, so callbacks that arrive later reach no view and do nothing.
     */
    private var view: View? = null
    /**
     * Filled on attach and cleared on detach; the carousel count and binding read only this list.
     */
    protected val data = ArrayList<WelcomeCarouselItem>()

    private val repo: WelcomeCarouselRepo by inject()

    private val sharedPreferencesHelper: SharedPreferencesHelper by inject()

    private val abTestHelper : ABTestHelper by inject()

    override fun attachToView(view: View, option: LaunchOption?) {
        this.view = view

        data.clear()

        // The list is cleared just before this, so a repeated attach replaces the items rather
        // than adding to them.
        data.addAll(
            if (abTestHelper.isUserGroupA())
                repo.getCarouselItemsA()
            else
                repo.getCarouselItemsB())

        // SIGN_IN and SIGN_UP return early, so app-open tracking is skipped for them; null or any
        // other option falls through to tracking.
        option?.also {
            when (option) {
                LaunchOption.SIGN_IN -> {
                    view.showLoading()
                    view.navigateToSignIn(this)
                    return
                }
                LaunchOption.SIGN_UP -> {
                    view.navigateToSignUp()
                    return
                }
                else -> {
                }
            }
        }

        // event tracking on app open
        SegmentEvent.APP_OPENED.track()
        // Both segment events get the same group label that sendEvents gives the welcome event.
        sendEvents(KochavaEventWelcome.OPEN, arrayOf(SegmentEvent.WELCOME_OPEN, SegmentEvent.WELCOME_CONTINUE))
    }

    override fun detachFromView() {
        view = null
        data.clear()
    }

    override fun getCarouselItemCount(): Int
        = data.size

    override fun onClickSignIn() {
        KochavaEvent.CLICK_CUSTOMER_RETURN.track(KochavaAccountActionOrigin_WELCOME)
        KochavaEvent.SIGN_IN.trackOpen()
        SegmentEvent.RETURNING_CUSTOMER_SELECTED.track()
        SegmentEvent.SIGN_IN_OPENED.track()
        sendEvents(KochavaEventWelcome.RETURN, arrayOf(SegmentEvent.WELCOME_RETURNING, SegmentEvent.WELCOME_CONTINUE))
        // Loading shows first; onSignInRequested or onSignInCancel later restores the content.
        view?.showLoading()
        view?.navigateToSignIn(this)
    }

    override fun onClickSignUp() {
        KochavaEvent.CLICK_CUSTOMER_NEW.track(KochavaAccountActionOrigin_WELCOME)
        SegmentEvent.NEW_CUSTOMER_SELECTED.track()
        sendEvents(KochavaEventWelcome.NEW, arrayOf(SegmentEvent.WELCOME_NEW, SegmentEvent.WELCOME_CONTINUE))
        view?.navigateToSignUp()
    }

    override fun onBindCarouselItem(position: Int, itemView: CarouselItemView) {
        // Out-of-range positions are ignored; with three items, position 3 or -1 binds nothing.
        if (position >= 0 && position < data.size) {
            itemView.bind(data[position])
        }
    }

    /**
     * Hides the loading state set before navigateToSignIn.
     */
    override fun onSignInRequested() {
        view?.showContent()
    }

    override fun onSignInCancel() {
        KochavaEvent.SIGN_IN.trackBackPressed()
        SegmentEvent.SIGN_IN_BACK_PRESSED.track()
        view?.showContent()
    }

    override fun onSignInSuccess() {
        // The first-launch flag is cleared before leaving for the app.
        sharedPreferencesHelper.set(SharedPreferencesUtil::setIsFirstLaunch, false)
        view?.navigateApp()
        KochavaEvent.CLICK_SIGN_IN.track()
        SegmentEvent.SIGN_IN_SELECTED.track()

    }

    override fun onSignUpRequested() {
        // Tagged with the widget origin, unlike onClickSignUp, which uses the welcome origin.
        KochavaEvent.CLICK_CUSTOMER_NEW.track(KochavaAccountActionOrigin_WIDGET)
        view?.navigateToSignUp()
    }

    override fun onSignUpCanceled() {
        view?.showContent()
    }

    override fun onSignUpSuccess() {
        view?.showContent()
    }

    override fun onUserDataError() {
        // The client is fetched from the root scope at call time rather than injected; sign-out
        // completion returns to onSignOutCompleted.
        val authorizationClient = getKoin().rootScope.get<AuthorizationClient>()
        authorizationClient.signOutAsync(this)
    }

    override fun onNetworkError() {
        view?.showFragmentDialog(TTUDialogFragment.GET_USER_DATA_NO_NETWORK_ERROR)
    }

    /**
     * The error is not checked, so sign-in restarts whether or not sign-out succeeded.
     */
    override fun onSignOutCompleted(error: Throwable?) {
        view?.showLoading()
        view?.navigateToSignIn(this)
    }

    private fun sendEvents(event: KochavaEventWelcome, segmentEvents: Array<SegmentEvent>) {
        // Group A is labelled "Accuracy" and any other group "Security"; the group is checked
        // again for each event.
        event.track(if (abTestHelper.isUserGroupA()) "Accuracy" else "Security")
        segmentEvents.forEach { it.track(if (abTestHelper.isUserGroupA()) "Accuracy" else "Security") }
    }
}
