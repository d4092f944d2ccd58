package ca.selviza.turbotaxuniversal.startup

import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.DialogFragmentCallback

/**
 * Contract between the startup screen and its presenter; the presenter tells the view when to
 * launch, error or exit.
 */
interface StartupContract {

    interface View {
        /**
         * Launch the startup activity
         */
        fun launchStartupActivity(isFirstLaunch: Boolean)

        /**
         * Show the error dialog for the given message id
         */
        fun onError(dialogMessageId: Int)

        /**
         * Exit app
         */
        fun exitApp()
    }

    /**
     * Also receives dialog button callbacks, so dialog ids shown through View.onError come back
     * here.
     */
    interface Presenter : DialogFragmentCallback {

        /**
         * Attach the view and start fetching the startup data
         */
        fun attachToView(view: View)

        /**
         * Cancel running work and remove the view reference
         */
        fun detachFromView()

        /**
         * Called when the startup animation completes
         */
        fun notifyAnimationComplete()
    }
}
