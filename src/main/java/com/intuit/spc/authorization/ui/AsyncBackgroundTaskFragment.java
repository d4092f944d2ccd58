package com.intuit.spc.authorization.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.common.ProgressDialogFragment;
import com.intuit.spc.authorization.util.FragmentExtensions;

/**
 * Defines a Fragment that usually pushes asynchronous background work to a Worker Thread and inherits
 * common functionality relating to presenting an asynchronous progress dialog.
 *
 */
public abstract class AsyncBackgroundTaskFragment extends BaseAuthorizationClientActivityFragment {

    public static final String ARG_CHALLENGE_TYPE = "ARG_CHALLENGE_TYPE";

    /**
     * The following constant defines the Fragment Tag for the ProgressDialogFragment.
     */
    private final String PROGRESS_DIALOG_FRAGMENT_TAG = "AsyncBackgroundTaskFragmentProgressDialog";

    /**
     * This implementation sets {@code setRetainInstance(true)} to preserve instance data across
     * configuration changes.
     *
     * @param savedInstanceState the saved instance state bundle
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps this fragment instance, and any background work it started, across configuration
        // changes instead of recreating it.
        setRetainInstance(true);

        //
        // Do not dismiss the progress dialog if the bundle contains a flag to suppress dismissing it...
        //

        try {

            // A progress dialog left over from a previous instance is still registered under the
            // shared tag, so look it up again here.
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getParentFragmentManager()
                    .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);

            if (progressDialogFragment != null) {

                Bundle arguments = progressDialogFragment.getArguments();

                //
                // Attempt to fetch the flag causing the progress dialog to be dismissed.
                // If the arguments exist and the flag is not set, dismiss it.
                //

                if (arguments != null && !arguments.getBoolean("ARG_NOT_FROM_APPKILL_RESTORE")) {

                    dismissProgressDialog();
                }
            }
        }
        catch (IllegalStateException exception) {

            Logger.getInstance().log(exception);
        }
    }

    /**
     * This implementation ensures that the TargetFragment is nullified to prevent unexpected errors during the
     * instance restoration.
     *
     * @param savedInstanceState the instance state to record data
     * @see Fragment#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        //
        // During app kill state restoration, we must nullify the targetFragment to avoid
        // unexpected errors.
        //
        // If the targetFragment is non-nil it can be accessed by FragmentManager when restoring
        // the Fragments to check that they have been recorded and in correct order.
        //
        // The only way to set the targetFragment to null is to do an invocation of setTargetFragment
        // with targetFragment nullified and a valid requestCode. -1 is a valid requestCode
        //
        if (!isTargetFragmentNotNullAndAttached()) {

            // A request code of -1 is valid, and this call is the only way to clear the target
            // fragment. Without it, FragmentManager may check a stale target during restoration
            // after the app is killed.
            setTargetFragment(null, -1);
        }
    }

    // region Helper Methods for Fragments that Derive From This Class

    /**
     * An implementation that will display an asynchronous progress dialog using a {@link ProgressDialogFragment}.
     * Derived classes primarily should call this method when the {@code UI} has been instructed to block and
     * handle an arbitrary {@code work} activity off the Main Thread.
     * <p>
     * This method will be called with one of the keys from <b><i>R.string</i></b>.
     *
     * @param progressMessageId a localized string which provides contextual feedback to the User
     */
    protected void displayProgressDialog(int progressMessageId) {

        try {

            FragmentManager fragmentManager = getParentFragmentManager();

            //
            // If a ProgressDialogFragment is already being presented, we must dismiss that Fragment so that
            // the new one may be displayed.
            //

            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);

            // Only one dialog may use the tag, so an existing one is dismissed and removed before
            // a new one is shown. State loss is allowed so this still works after state has been
            // saved.
            if (progressDialogFragment != null) {

                progressDialogFragment.dismiss();
                fragmentManager.beginTransaction().remove(progressDialogFragment).commitAllowingStateLoss();
            }

            //
            // Present the ProgressDialogFragment
            //

            progressDialogFragment = ProgressDialogFragment.Companion.newInstance(-1, progressMessageId);
            // Registers this fragment as the dialog's target so it can be traced back to the
            // fragment that started the work.
            progressDialogFragment.setTargetFragment(this, 0);
            // Not cancelable, so the user cannot dismiss the dialog while the background work is
            // still running.
            progressDialogFragment.setCancelable(false);

            //
            // The FragmentManager will throw an IllegalStateException if the state has already been saved,
            // which will happen if the Fragment is paused.
            //

            try {

                progressDialogFragment.show(fragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG);
            } catch (IllegalStateException exception) {

                // Cleans up any dialog left under the tag and re-enables buttons, so the screen is
                // not left blocked when the new dialog cannot be shown.
                dismissProgressDialog();
                Logger.getInstance().logWarn("Unable to present progress dialog for '" + getString(progressMessageId) + "'");
            }

        } catch (IllegalStateException exception) {

            Logger.getInstance().log(exception);
        }
    }

    /**
     * This implementation will dismiss the Progress Dialog after the {@code work} background-task has completed in
     * a derived class.
     */
    protected void dismissProgressDialog() {

        try {

            ProgressDialogFragment progressDialogFragment;

            progressDialogFragment = (ProgressDialogFragment) getParentFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);

            //
            // Dismiss the Fragment if it's being presented
            //

            if (progressDialogFragment != null) {

                // Allowing state loss lets dismissal happen even after onSaveInstanceState, when
                // the background work finishes while the fragment is paused.
                progressDialogFragment.dismissAllowingStateLoss();
            }

            //
            // Set all Buttons and Links clickable in this Fragment.
            //

            setButtonsAndLinksEnabled();
        } catch (Exception exception) {

            Logger.getInstance().log(exception);
        }
    }

    // endregion

    // region Abstract Methods that Derived Classes Must Implement

    /**
     * An abstract method that each {@code Fragment} derived from this class must implement to enable all
     * interactive UI-elements in a {@code View}.
     */
    protected abstract void setButtonsAndLinksEnabled();

    /**
     * Sign in again and revert the user to the Welcome Screen.
     *
     * @param reason signInAgain() reason.
     */
    protected void performSignInAgain(String reason, boolean clearAuthorizationState) {

        // The parent back stack is popped before the activity is asked to sign in again.
        FragmentExtensions.safePopParentBackStack(this);

        if (reason == null || reason.isEmpty()) {

            reason = "signInAgain() from AsyncBackgroundTaskFragment";
        }

        ((AuthorizationClientActivityInteraction) getActivity()).signInAgain(reason, clearAuthorizationState);
    }

    // endregion
}
