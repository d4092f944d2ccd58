/*
 * Shows a non-cancelable sign-in bail-out alert whose OK button signs the user out, removes the
 * dialog, finishes the current activity and restarts at the splash screen with the default launch
 * option. The dialog id and the shown-event logging are package-private hooks, so
 * GetUserDataErrorDialog can reuse the same button flow with its own id and event.
 */
package ca.selviza.turbotaxuniversal.startup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.startup.activity.SplashScreenActivity;
import ca.selviza.turbotaxuniversal.welcome.LaunchOption;
import ca.selviza.turbotaxuniversal.welcome.WelcomeActivityKt;

import com.intuit.spc.authorization.handshake.SignOutCompletionHandler;

public class SignInBailOutDialog extends TTUDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sign_in_bailout_title)
                .setMessage(R.string.sign_in_bailout_msg)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	
                    	// Sign-out is started asynchronously with no completion handler, so the
                    	// restart below does not wait for it to finish.
                    	TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient().signOutAsync((SignOutCompletionHandler) null);

                        // Goes through the overridable hook so a subclass removes the fragment
                        // under its own id.
                        removeDialogFragment(getDialogId());
                        getActivity().finish();
                        // getActivity() is still usable right after finish() because finishing is
                        // not immediate; the new splash screen starts the app flow over.
                        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                        intent.putExtra(WelcomeActivityKt.EXTRA_OPTION, LaunchOption.DEFAULT);
                        startActivity(intent);
                    }
                });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Called through the hook so subclasses record their own event type.
        logDialogShownEvent();
        return dialog;
    }

    void logDialogShownEvent() {
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_SIGN_IN_BAIL_OUT_DIALOG_SHOWN, null);
    }
    
    int getDialogId() {
    	return SIGN_IN_BAILOUT;
    }
}
