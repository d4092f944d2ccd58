/*
 * Builds a blocking alert that asks the user to install Google Play services, recording a startup
 * event each time the dialog is created.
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

/**
 * Prompt the user for install play service.
 */
public class InstallPlayServiceDialog extends TTUDialogFragment {

	public InstallPlayServiceDialog() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.gps_install_error_title);
		builder.setMessage(R.string.gps_install_error_msg);
		builder.setPositiveButton(R.string.install,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The click handler only removes the dialog fragment under
						// GPS_MISSING_DIALOG; it starts no install itself.
						removeDialogFragment(GPS_MISSING_DIALOG);

					}
				});

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();

		// Cancel is switched off on the dialog, for outside taps, and on the fragment, so neither
		// back press nor touch can dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		// Runs inside onCreateDialog, so a recreated fragment records the event again.
		TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.GOOGLE_PLAY_SERVICE_ERROR_DIALOG_SHOWN, null, "DialogType=InstallPlayServiceDialog");
		
		return dialog;
	}

}
