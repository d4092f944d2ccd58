package com.intuit.spc.authorization.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;

/**
 * AuthorizationClientActivityInteraction defines a method contract through which UI elements
 * in the Fragments driven by AuthorizationClientActivity may trigger actions
 * and interact with the underlying AuthorizationClientActivity.
 */
public interface AuthorizationClientActivityInteraction {

    /**
     * Defines an Intent key for obtaining the AuthorizationActivity secure window manager flag.
     */
    String INTENT_WINDOW_MANAGER_FLAG_SECURE = "INTENT_WINDOW_MANAGER_FLAG_SECURE";

    /*
     * Defines an Intent key for obtaining the AuthorizationActivity override for preferred screen
     * orientation.
     */
    String INTENT_SCREEN_ORIENTATION_OVERRIDE = "INTENT_SCREEN_ORIENTATION_OVERRIDE";

    /**
     * A String constant representing the key used to identify the AuthorizationClient phone number dispatched
     * through {@code Intent}.
     */
    String INTENT_PHONE_NUMBER = "INTENT_PHONE_NUMBER";

    /**
     * A String constant representing the key used to identify the AuthorizationClient email address dispatched
     * through {@code Intent}.
     */
    String INTENT_EMAIL = "INTENT_EMAIL";

    /**
     * A String constant representing the key used to identify the {@link Bundle} representing the fragment
     * to instantiate and present dispatched through {@code Intent}.
     */
    String INTENT_FRAGMENT_ARGUMENTS = "INTENT_FRAGMENT_ARGUMENTS";

    /**
     * A String constant representing the key used to identify the AuthorizationActivity flow type
     * dispatched through {@code Intent}.
     */
    String INTENT_AUTHORIZATION_FLOW_TYPE = "INTENT_AUTHORIZATION_FLOW_TYPE";

    /**
     * A String constant representing the key used to identify whether the AuthorizationActivity
     * should display the back icon.
     */
    String INTENT_SHOULD_DISPLAY_BACK_ICON = "INTENT_SHOULD_DISPLAY_BACK_ICON";

    /**
     * A String constant representing the key used to identify the optional privacy url dispatched
     * through {@code Intent}.
     */
    String INTENT_PRIVACY_URL = "INTENT_PRIVACY_URL";

    /**
     * A String constant representing the key used to identify the optional license url dispatched
     * through {@code Intent}.
     */
    String INTENT_LICENSE_URL = "INTENT_LICENSE_URL";

    /**
     * Define an Intent Key constant for the optional use of the AuthorizationClientActivity.
     * <p/>
     * A caller may specify an authorized identity slot to sign in with.
     */
    String INTENT_AUTHORIZED_IDENTITY_SLOT = "INTENT_AUTHORIZED_IDENTITY_SLOT";

    /**
     * Obtains the {@link AuthorizationClient} instance for access to the underlying authorization client services.
     *
     * @return an instance of {@link AuthorizationClient}
     */
    AuthorizationClient getAuthorizationClient();

    /**
     * Obtains reference to the view that is used to represent the backButton in the AuthorizationActivity.
     *
     * @return View used in AuthorizationActivity for the backButton
     */
    @SuppressWarnings("unused")
    View getBackButtonView();

    /**
     * Obtains URL to ToS page.
     *
     * @return URL as String for ToS page.
     */
    String getLicenseUrl();

    /**
     * Obtains URL to Privacy page.
     *
     * @return URL as String for Privacy page.
     */
    String getPrivacyUrl();

    /**
     * Pushes a Fragment onto the Authorization Client Activity stack.
     *
     * @param nextFragment     the next Fragment to be added and presented
     * @param forceHideKeyboard whether or not the current input UI keyboard must be hidden
     * @param scrollToTop      whether or not the presented page will be scrolled to the top on the Main Thread
     */
    void pushFragmentOntoStack(Fragment nextFragment, boolean forceHideKeyboard, boolean scrollToTop);

    /**
     * Forces the keyboard for the current Activity to hide itself.
     */
    void dismissKeyboard();

    /**
     * Scrolls to Top of layout.
     *
     * @param animated whether or not the scrolling transition should be animated
     */
    @SuppressWarnings("unused")
    void scrollToTop(boolean animated);

    /**
     * Scrolls to Bottom of layout.
     *
     * @param animated whether or not the scrolling transition should be animated
     */
    @SuppressWarnings("unused")
    void scrollToBottom(boolean animated);

    /**
     * Scrolls to specific Y position.
     *
     * @param yPosition position to scroll to
     * @param animated  whether or not the scrolling transition should be animated
     */
    void scrollToYPosition(int yPosition, boolean animated);

    /**
     * Shall present an alert dialog built from the given arguments.
     *
     * @param arguments      the arguments of the alert dialog to present
     * @param targetFragment the Fragment receiving the dialog's click events
     * @param tag            the custom tag to set for the AlertDialogFragment
     * @param <T>            the generic participant which must be a derived concrete implementation of {@link Fragment}
     */
    <T extends Fragment & AlertDialogFragment.OnClickListener> void presentAlertDialog(Bundle arguments, T targetFragment, String tag);

    /**
     * Shall {@code signInAgain()} and revert the User to the Welcome Screen.
     *
     * @param reason               the reason from which {@code signInAgain()} was triggered
     * @param clearAuthorizationState whether to clear any stored AuthorizationState or not
     */
    void signInAgain(String reason, boolean clearAuthorizationState);

    /**
     * Variant of {@link #signInAgain(String, boolean)} taking an additional flag.
     *
     * @param reason               the reason from which {@code signInAgain()} was triggered
     * @param clearAuthorizationState whether to clear any stored AuthorizationState or not
     * @param additionalFlag       an additional implementation-specific flag
     */
    void signInAgain(String reason, boolean clearAuthorizationState, boolean additionalFlag);

    /**
     * Sends a local broadcast with the given intent.
     *
     * @param intent the intent to broadcast
     */
    void sendLocalBroadcast(Intent intent);

    /**
     * Shall signal to the contract participant to display the appropriate View for
     * an account signUp in update mode.
     */
    void signUpInUpdateMode();

    /**
     * Given the present Fragment, this method is in charge of determining what actions should be
     * taken in order to cause the Activity to finish.
     *
     * @param fragment the active Fragment hosted within the Activity
     */
    void activityShouldFinish(Fragment fragment);

    /**
     * Shall abort the hosting Activity.
     */
    void bailout();
}
