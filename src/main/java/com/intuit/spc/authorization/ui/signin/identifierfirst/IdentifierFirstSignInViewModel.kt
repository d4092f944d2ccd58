package com.intuit.spc.authorization.ui.signin.identifierfirst

import androidx.lifecycle.MutableLiveData
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel

/**
 * Holds sign-in screen state in a ViewModel so it outlives configuration changes of the fragment.
 */
class IdentifierFirstSignInViewModel: CoroutineScopeViewModel() {

    /** The current page being displayed on the identifier first sign-in screen. */
    sealed class Page {

        /**
         * The "landing page" that prompts the user to input their identifier.
         */
        object IdentifierFirst : Page()

        /**
         * The page shown for a known device.
         *
         * @property accountIdentifier The [AccountIdentifier] assigned to the known device.
         * @property displayName The display name shown for the known device.
         */
        class KnownDevice(val accountIdentifier: AccountIdentifier, val displayName: String):
            Page()
    }

    /** The currently selected sign-in tab.  */
    var selectTabIndex = -1

    /** The current page displayed on the identifier first sign-in fragment. */
    var page = MutableLiveData<Page>()

    /** True if the entered phone number is valid. */
    var isPhoneValid: Boolean = false

    /** The most recent account identifier given by the user on the identifier first sign-in screen. */
    var accountIdentifier: AccountIdentifier? = null
}
