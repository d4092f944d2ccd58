/*
 * Carries out the welcome-back screen's submission in a fragment with no buttons of its own. On a
 * fresh start it reads the data object from its arguments. If the action is "skip", it goes
 * straight to the post-sign-in tasks. Otherwise it shows a progress dialog and sends an
 * update-user request. updateUserAsyncCompleted receives the result: on error it shows an alert
 * and removes this fragment; otherwise it proceeds with the client's username and the data's
 * scopes.
 */
package com.intuit.spc.authorization.ui.welcomeback;

import android.os.Bundle;
import android.widget.ImageButton;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.http.requests.UpdateUserKt;
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler;
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.util.CommonUtil;

/**
 * Sends what the user entered on the welcome-back screen (the contact info update) and then finishes the sign-in.
 * A skipped update is not sent.
 */
public class WelcomeBackAsyncBackgroundTaskFragment extends AsyncBackgroundTaskFragment implements UpdateUserCompletionHandler {

    public static final String ARG_WELCOME_BACK_DATA_OBJECT = "ARG_WELCOME_BACK_DATA_OBJECT";

    private WelcomeBackDataObject welcomeBackData;

    @Override
    protected void setButtonsAndLinksEnabled() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        welcomeBackData = (WelcomeBackDataObject) getArguments().getSerializable(ARG_WELCOME_BACK_DATA_OBJECT);

        // Acts only when the restore flag in the arguments is true and a data object is present.
        // Otherwise onCreate does nothing more.
        if (CommonUtil.isNotFromAppKillRestore(getArguments()) && welcomeBackData != null) {
            if ("skip".equals(welcomeBackData.getAction())) {
                proceedToPostSignInTasks(getAuthorizationClient().getUsername(), welcomeBackData.getScopes());
                return;
            }
            displayProgressDialog(R.string.updating_info);
            AuthorizationClient client = getAuthorizationClient();
            // Every text field passes through emptyToNull, so an empty first name is sent as null
            // rather than "".
            UpdateUserKt.updateUserAsync(
                    client.getHttpClient(),
                    emptyToNull(welcomeBackData.getUsername()),
                    emptyToNull(welcomeBackData.getFirstName()),
                    emptyToNull(welcomeBackData.getLastName()),
                    emptyToNull(welcomeBackData.getEmail()),
                    emptyToNull(welcomeBackData.getPhoneNumber()),
                    emptyToNull(welcomeBackData.getPassword()),
                    null,
                    this);
        }
    }

    @Override
    public void updateUserAsyncCompleted(Exception error) {
        // A completion that arrives after detaching is dropped, and the progress dialog is left
        // alone as well.
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }
        dismissProgressDialog();
        if (error != null) {
            Bundle alertArgs = new Bundle();
            alertArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.alert_dialog_update_user_failure);
            alertArgs.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", error.getLocalizedMessage());
            alertArgs.putSerializable("ARG_ALERT_EXCEPTION_OBJECT", error);
            authorizationClientActivityInteraction.presentAlertDialog(alertArgs, null, "WelcomeBackUpdateFailure");
            // After the alert is presented, this task fragment is removed by its class name.
            removeOldAsyncFragment(WelcomeBackAsyncBackgroundTaskFragment.class.getName());
            return;
        }
        proceedToPostSignInTasks(getAuthorizationClient().getUsername(), welcomeBackData.getScopes());
    }

    @Override
    public void backButtonClicked(ImageButton backButton) {
    }

    private static String emptyToNull(String text) {
        // Both null and "" give null; " " is kept as it is.
        return text == null || text.isEmpty() ? null : text;
    }
}
