/*
 * Shows a non-cancelable "no internet connection" alert after fetching user data fails; its only
 * button removes this dialog and closes the hosting activity, and a startup event is recorded
 * whenever the dialog is built.
 */
package ca.selviza.turbotaxuniversal.startup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

public class GetUserDataNoNetworkErrorDialog extends TTUDialogFragment {

	public GetUserDataNoNetworkErrorDialog() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Back press and outside taps cannot dismiss it, so OK is the only way out.
		setCancelable(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.no_internet_connection_dialog_title)
				.setMessage(R.string.no_internet_connection)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								removeDialogFragment(GET_USER_DATA_NO_NETWORK_ERROR);
								// Finishing the activity ends the flow rather than retrying the
								// request.
								getActivity().finish();
							}
						});

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();
		// Reuses the same event type as GetUserDataErrorDialog; only the detail string tells the
		// two apart.
		TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.POST_STARTUP_GET_USER_DATA_ERROR_DIALOG_SHOWN, null, "DialogType=GetUserDataNoNetworkErrorDialog");
		return dialog;
	}
}
